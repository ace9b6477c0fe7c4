/*
 * Drives the small floating player's overlay views. initView binds a thumbnail, loading indicator,
 * progress bar, close button and centre play button from the floating layout and wires clicks to
 * onClick. setPlayState maps each numeric play state onto those views' visibility, the play
 * button's selected flag and the progress task, while updateProgress scales position and buffer
 * into the progress bar. The close button hands shutdown to the callback stored by setCallback,
 * then tears down the FloatWindowManager singleton. That callback must be a
 * FloatingVideoCloseCallback, since closing and state 6006 cast it.
 */
package com.ralrilor.common.videoplayer.ui.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.media.util.FloatingVideoCloseCallback;
import app.media.util.FloatingVideoManager;
import player.control.PlayerControl;
import app.overlay.drag.FloatWindowManager;
import app.overlay.drag.MarkerTag;
import com.ifun.download.video.R;

import com.ralrilor.common.videoplayer.controller.BaseVideoController;
import com.ralrilor.common.videoplayer.weidget.NoxPlayerLoading;

public class FloatingController<T extends PlayerControl> extends BaseVideoController<T> implements View.OnClickListener {
    public static final String TAG = FloatingController.class.getSimpleName();
    /**
     * Null skips the callback step when closing and skips the pause on state 6006.
     */
    public MarkerTag callback;
    public       ImageView      thumbView;
    public       ProgressBar    progressBar;
    public       ImageView      closeButton;
    public       NoxPlayerLoading        loadingView;
    public       ImageView      playButton;
    /**
     * When true, state 6003 never shows the progress bar and updatePlayProgress skips updating.
     */
    public boolean isLive;
    /**
     * Set when state 6004 is reached and cleared by 6001; 6007 and 6009 use it to show the
     * thumbnail only before playback has first started.
     */
    public boolean isStarted;

    public FloatingController(Context context) {
        super(context);
    }

    public FloatingController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsLive(boolean b) {
        this.isLive = b;
    }

    @Override
    public void onScreenModeChanged(int mode) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.noxplayer_iv_video_play_center) {
            // The selected flag is flipped before togglePlayback so the icon reflects the new
            // state at once; setPlayButtonState leaves it unchanged while playState is 6001 or
            // 6002.
            setPlayButtonState(!this.playButton.isSelected());
            this.togglePlayback();
        } else if (view.getId() == R.id.noxplayer_btn_small_close) {
            if (this.callback != null) {
                FloatingVideoCloseCallback closeCallback = (FloatingVideoCloseCallback) this.callback;
                closeCallback.manager.closeFloatWindow(closeCallback.videoView);
            }
            // get can return null, so dismiss is guarded; destroy is called either way.
            if (FloatWindowManager.get() != null) {
                FloatWindowManager.get().dismiss();
            }
            FloatWindowManager.destroy();
        }

    }

    /**
     * Returns the base class's player control, typed by T.
     */
    public T getMediaPlayerControll() {
        return playerControl;
    }


    /**
     * 状态发生变化，更新ui
     */
    @Override
    public void setPlayState(int state) {
        super.setPlayState(state);
        String info = "setPlayState: \tplayState\t" + state;
        switch (state) {
            // Resets for a fresh start: clears both progress levels, hides the bar and play
            // button, and shows the thumbnail.
            case 6001:
                hidePlayButton();
                isStarted = false;
                paused = false;
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                progressBar.setVisibility(View.GONE);
                thumbView.setVisibility(View.VISIBLE);
                break;
            case 6007:
                // The thumbnail shows only if 6004 has not been reached since the last 6001.
                thumbView.setVisibility(!isStarted ? View.VISIBLE : View.GONE);
                setPlayButtonState(this.playerControl.isPlaying());
                // falls through to show the loading view
            case 6002:
                loadingView.setVisibility(View.VISIBLE);
                return;
            case 6003:
                if (!isLive) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
                // Progress is refreshed only when both position and duration are nonzero, which
                // also keeps updateProgress from dividing by a zero total.
                if (playerControl.getCurrentPosition() != 0 && (int) playerControl.getDuration() != 0) {
                    updateProgress(playerControl.getCurrentPosition(),(int)playerControl.getDuration());
                }
                return;
            case 6004:
                isStarted = true;
                // Removing before posting keeps a single progressTask queued even if this state
                // arrives twice.
                removeCallbacks(progressTask);
                post(progressTask);
                playButton.setSelected(true);
                thumbView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                setPlayButtonState(true);
                hidePlayButton();
                return;
            case 6005:
            case 6010:
                playButton.setSelected(false);
                loadingView.setVisibility(View.GONE);
                setPlayButtonState(false);
                showPlayButton();
                return;
            case 6006:
                hidePlayButton();
                removeCallbacks(progressTask);
                thumbView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                loadingView.setVisibility(View.GONE);
                paused = false;
                // Requires callback to be a FloatingVideoCloseCallback, whose video view is
                // paused.
                if (callback != null) {
                    ((FloatingVideoCloseCallback) callback).videoView.pause();
                }
                return;
            case 6008:
                thumbView.setVisibility(View.GONE);
                setPlayButtonState(this.playerControl.isPlaying());
                break;
            case 6009:
                // Cancels both the hide and progress tasks so neither fires after this state.
                removeCallbacks(hideTask);
                hidePlayButton();
                removeCallbacks(progressTask);
                thumbView.setVisibility(isStarted ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        // Reached only by 6001, 6008 and 6009, which end with break; every other case returns
        // earlier, so 6007 and 6002 leave the loading view visible.
        loadingView.setVisibility(View.GONE);

    }

    private void setPlayButtonState(boolean selected) {
        // Requests are ignored while playState is 6001 or 6002, so those states keep the button's
        // current selected flag.
        if ((this.playState != 6002 && this.playState != 6001)) {
            this.playButton.setSelected(selected);
        }
    }

    @Override
    public void setPlayerState(int state) {
        super.setPlayerState(state);
    }

    /**
     * Requires playerControl to be set, since the buffer percentage is read unconditionally.
     * Primary progress is current over total scaled to the bar maximum and truncated: 30000 of
     * 120000 with max 1000 gives 250. A total of zero or less leaves primary progress unchanged.
     */
    public final void updateProgress(long currentLength, long totalLength) {
        if (this.progressBar != null) {
            if (totalLength > 0) {
                double curr = (double) currentLength;
                double total = (double) totalLength;
                double max = (double) this.progressBar.getMax();
                this.progressBar.setProgress((int) (curr * 1.0D / total * max));
            }

            int bufferPercentage = this.playerControl.getBufferedPercentage();
            // A buffer of 95 or more fills the secondary level to the bar maximum; below that it
            // is the percentage times ten, so 40 gives 400.
            if (bufferPercentage >= 95) {
                this.progressBar.setSecondaryProgress(this.progressBar.getMax());
            } else {
                this.progressBar.setSecondaryProgress(bufferPercentage * 10);
            }
        }
    }

    @Override
    public void hidePlayButton() {
        this.playButton.setVisibility(View.GONE);
    }

    public ImageView getIvClose() {
        return closeButton;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_floating;
    }


    @Override
    public void initView() {
        super.initView();
        this.thumbView = (ImageView) this.findViewById(R.id.noxplayer_iv_video_thumb);
        this.loadingView = (NoxPlayerLoading) this.findViewById(R.id.nox_play_loading);
        this.closeButton = (ImageView) this.findViewById(R.id.noxplayer_btn_small_close);
        this.progressBar = (ProgressBar) this.findViewById(R.id.noxplayer_bottom_progress);
        this.playButton = (ImageView) this.findViewById(R.id.noxplayer_iv_video_play_center);
        this.closeButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.closeButton.setSelected(true);

        // The thumbnail starts hidden; states 6001, 6006, 6007 and 6009 can show it again.
        thumbView.setVisibility(View.GONE);
    }

    @Override
    public int updatePlayProgress() {
        if (playerControl == null) return 0;
        if (isLive) return 0;
        long currentLength = playerControl.getCurrentPosition();
        long totalLength = (int) playerControl.getDuration();
        updateProgress(currentLength, totalLength);
        return 0;
    }

    public void setCallback(MarkerTag callback) {
        this.callback = callback;
    }

    @Override
    public void showPlayButton() {
        this.playButton.setVisibility(View.VISIBLE);
    }

}
