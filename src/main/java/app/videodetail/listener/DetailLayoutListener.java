/*
 * Turns scroll and layout events from the detail page's line layout into updates on the detail
 * view. The progress percent decides two things: the controller's small-window mode, which is on
 * at 50 or below, and the expanded state, which is on at exactly 100. Entering or leaving the
 * expanded state notifies the observer and shows or hides the play-next cover. Entering it also
 * asks the float permission manager to schedule its prompt. Mode changes either re-apply the play
 * state or hide the soft keyboard, then report a fixed scroll value of 0 or 100.
 */
package app.videodetail.listener;

import android.app.Activity;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import app.videodetail.player.permission.FloatPermissionManager;

import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailLineLayout;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;

/**
 * 监听详情页滑动
 */

public class DetailLayoutListener extends VideoDetailLineLayout.ScrollObserver {


    /**
     * Every callback reads and writes this view's fields directly, including the shared flags
     * pendingResume and autoPlayPending.
     */
    public final VideoDetailView detailView;

    public DetailLayoutListener(VideoDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void onStateChanged(int state) {
        // The state value is forwarded unchanged, and only when an observer is set.
        if (detailView.observer != null) {
            detailView.observer.onHeightChanged(state);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int containerWidth) {
        super.onSizeChanged(w, h, containerWidth);
        detailView.playerView.getCurrentScaleType();
    }

    @Override
    public void onProgressChanged(int newProgress, int maxProgress, int percent) {
        if (detailView.scrollListener != null) {
            detailView.scrollListener.onScrollYChanged(percent);
        }
        // The threshold is inclusive: a percent of 50 gives the small window and 51 gives the
        // normal one. The isSmallWindow checks mean setSmallWindow runs only on a real switch, not
        // on every scroll event.
        if (percent <= 50) {
            if (detailView.controller != null && !detailView.controller.isSmallWindow()) {
                detailView.controller.setSmallWindow(true);
            }
        } else {
            if (detailView.controller != null && detailView.controller.isSmallWindow()) {
                detailView.controller.setSmallWindow(false);
            }
        }
        // pendingResume records whether the page is fully expanded. Callbacks run only on a
        // change, so going from 99 to 100 fires onExpand once, and further events at 100 do
        // nothing.
        boolean newResume = percent == 100;
        if (detailView.pendingResume != newResume) {
            detailView.pendingResume = newResume;
            if (detailView.observer != null) {
                if (newResume) {
                    detailView.observer.onExpand();
                    // The cover appears only if the countdown subscriber has already set
                    // autoPlayPending at its first tick.
                    detailView.playNextCover.setVisibility(detailView.autoPlayPending ? View.VISIBLE : View.GONE);
                } else {
                    detailView.observer.onCollapse();
                    detailView.playNextCover.setVisibility(View.GONE);
                }
            }
            if (newResume) {
                // This runs on every entry into the expanded state, even with no observer. The
                // manager itself returns early once it has prompted.
                FloatPermissionManager.getInstance().scheduleRequest();
            }
        }
    }

    @Override
    public void onModeChanged(int mode) {
        // Only modes 1 and 0 are handled, and any other value does nothing. Mode 1 reports scroll
        // 0, and mode 0 reports 100.
        if (mode == 1) {
            detailView.handlePlayState(detailView.playerView.getCurrentPlayState(), true);
            if (detailView.scrollListener != null) {
                detailView.scrollListener.onScrollYChanged(0);
            }
        }
        if (mode == 0) {
            // 隐藏软键盘
            if (KeyboardUtils.isSoftInputVisible((Activity) detailView.getContext())) {
                KeyboardUtils.hideSoftInput(detailView);
            }
            if (detailView.scrollListener != null) {
                detailView.scrollListener.onScrollYChanged(100);
            }
        }
    }
}
