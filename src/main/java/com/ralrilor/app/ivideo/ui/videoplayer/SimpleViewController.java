/*
 * Base controller that turns numeric play states into the visibility of a thumbnail image and a
 * thin bottom progress bar. It also drives that bar from the player's position, duration and
 * buffered percentage. setPlayState reacts to each state and schedules or cancels progressTask,
 * while updatePlayProgress and state 6003 feed updateProgress, which converts position over
 * duration into bar units. startPlayed records whether 6004 has been reached since the last 6001,
 * and it decides whether states 6007 and 6009 show the thumbnail. initView must run before
 * setPlayState, because it is what looks up both views.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import player.control.FullScreenControl;

import com.ifun.download.video.R;
import com.ralrilor.common.videoplayer.controller.BaseVideoController;

public class SimpleViewController<T extends FullScreenControl> extends BaseVideoController<T> {

    public ImageView thumbView;
    public ProgressBar bottomProgress;
    public boolean seeking;
    public boolean startPlayed;


    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            // Clears the bar and startPlayed, so states 6007 and 6009 show the thumbnail again
            // until 6004 is seen.
            case 6001:
                startPlayed = false;
                hideControls();
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                bottomProgress.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                break;
            case 6003:
                // The bar stays hidden while seeking is true.
                if (!seeking) {
                    bottomProgress.setVisibility(VISIBLE);
                }
                // The bar is refreshed only when both position and duration are non-zero, so a
                // player at position 0 leaves it unchanged.
                if (playerControl != null && playerControl.getCurrentPosition() != 0 && (int) playerControl.getDuration() != 0) {
                    updateProgress(playerControl.getCurrentPosition(), (int) playerControl.getDuration());
                }
                break;

            case 6004:
                // Marks playback as started, so 6007 and 6009 keep the thumbnail hidden. Removing
                // before posting leaves only one progressTask queued.
                startPlayed = true;
                removeCallbacks(progressTask);
                post(progressTask);
                // fall through
            case 6008:
                thumbView.setVisibility(GONE);
                break;
            case 6006:
                // Pending progress ticks are cancelled before the bar is zeroed, so a queued tick
                // cannot refill it; paused is cleared as well.
                hideControls();
                removeCallbacks(progressTask);
                thumbView.setVisibility(VISIBLE);
                bottomProgress.setVisibility(GONE);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                paused = false;
                break;
            case 6007:
                thumbView.setVisibility(startPlayed ? GONE : VISIBLE);
                break;
            case 6009:
                // Cancels the pending hide as well as progress updates before hiding the controls
                // and the bar.
                removeCallbacks(hideTask);
                hideControls();
                removeCallbacks(progressTask);
                thumbView.setVisibility(startPlayed ? GONE : VISIBLE);
                bottomProgress.setVisibility(GONE);
                break;
        }
    }


    public SimpleViewController(Context context) {
        super(context);
    }

    public SimpleViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public final void updateProgress(long position, long duration) {
        if (bottomProgress != null) {
            if (duration > 0) {
                // For example, position 30000, duration 120000 and a max of 1000 give 0.25 × 1000
                // = 250. A duration of 0 or less leaves the primary progress unchanged.
                bottomProgress.setProgress((int) (1.0 * position / duration * bottomProgress.getMax()));
            }
            // playerControl must be set before this is called.
            int percent = playerControl.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {
                // Below 95 the percentage is multiplied by 10, so 40 becomes 400; at 95 or more
                // the bar's max is used.
                bottomProgress.setSecondaryProgress(percent * 10);
            }
        }
    }

    public ImageView getIvThumb() {
        return thumbView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.controller_simple_video;
    }

    @Override
    public void initView() {
        super.initView();
        thumbView = findViewById(R.id.noxplayer_iv_video_thumb);
        bottomProgress = findViewById(R.id.noxplayer_bottom_progress);
    }

    @Override
    public int updatePlayProgress() {
        // Returns 0 in every case; while seeking is true the bar is not touched.
        if (playerControl == null || seeking) {
            return 0;
        }
        updateProgress(playerControl.getCurrentPosition(), (int) playerControl.getDuration());
        return 0;
    }

    /**
     * Lets a caller preset whether the thumbnail stays hidden on states 6007 and 6009.
     */
    public void setStartPlayed(boolean startPlayed) {
        this.startPlayed = startPlayed;
    }
}
