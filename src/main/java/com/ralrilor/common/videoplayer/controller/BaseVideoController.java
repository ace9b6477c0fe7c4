/*
 * Base class for player controller overlays. It inflates the subclass layout into itself and keeps
 * copies of the play and window codes that AbstractVideoView pushes to it. It sends play/pause,
 * full screen and back-press requests to the PlayerControl it holds. Subclasses fill the empty
 * show, hide and progress hooks, and progressTask and hideTask are Runnables to post on this view.
 * setMediaPlayer must run before togglePlayback or the full screen methods, because those use
 * playerControl directly.
 */
package com.ralrilor.common.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.media.util.DefaultOptions;
import player.control.FullScreenControl;
import player.control.OrientationWatcher;
import player.control.PlayerControl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 控制器基类：布局、播放状态、自动隐藏与进度刷新
 */
public abstract class BaseVideoController<T extends PlayerControl> extends FrameLayout {
    public View containerView;
    public T playerControl;
    public boolean controlsShown;
    public boolean controlsLocked;
    public boolean isBusy;
    public int showDelay = 4000;
    /**
     * playState holds the 60xx play codes and currentPlayerState holds the 70xx window codes, both
     * forwarded by AbstractVideoView.
     */
    public int playState;
    public int currentPlayerState;
    public boolean paused;
    public OrientationWatcher orientationWatcher;

    // 播放中每秒刷新一次进度
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int pos = updatePlayProgress();
            if (playerControl != null && playerControl.isPlaying()) {
                // The delay runs to the next whole second of playback: a position of 3250 ms gives
                // 750 ms, so the next tick lands near 4000. Once the player stops playing, the
                // task is not posted again and the loop ends.
                postDelayed(progressTask, 1000 - (pos % 1000));
            }
        }
    };

    public final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // When a root is given, inflate attaches the layout and returns that root, so
        // containerView is this controller. This runs inside the constructor, before subclass
        // field initialisers, so overrides must not rely on those fields.
        containerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        setClickable(true);
        setFocusable(true);
    }

    public abstract int getLayoutId();

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPlayerState(int playerState) {
        currentPlayerState = playerState;
        onScreenModeChanged(playerState);
    }

    public void onScreenModeChanged(int screenMode) {
    }

    public void setMediaPlayer(T playerControl) {
        this.playerControl = playerControl;
    }

    public void showControllerDefault() {
    }

    public void hideControls() {
    }

    public void showPlayButton() {
    }

    public void hidePlayButton() {
    }

    public int updatePlayProgress() {
        return 0;
    }

    public boolean isNormalWindow() {
        // Only the small-window code 7003 counts as not normal, so full screen (7002) still
        // returns true.
        return currentPlayerState != 7003;
    }

    /**
     * 播放与暂停切换
     */
    public void togglePlayback() {
        // Does nothing while buffering (6007). Otherwise it flips the state based on the player's
        // own isPlaying.
        if (playState == 6007) return;
        if (playerControl.isPlaying()) {
            playerControl.pause();
        } else {
            playerControl.start();
        }
    }

    public boolean isFullScreen() {
        // instanceof makes this false for controls without full-screen support. exitFullScreen and
        // toggleFullScreen cast without checking, so they need a FullScreenControl.
        return playerControl instanceof FullScreenControl && ((FullScreenControl) playerControl).isFullScreen();
    }

    public void exitFullScreen() {
        Activity activity = DefaultOptions.getActivity(getContext());
        if (activity != null) {
            // Portrait is requested before leaving full screen, and toggleFullScreen requests
            // landscape before entering. Both skip the request when no Activity is found.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((FullScreenControl) playerControl).exitFullScreen();
    }

    public void toggleFullScreen() {
        if (isFullScreen()) {
            exitFullScreen();
            return;
        }
        Activity activity = DefaultOptions.getActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ((FullScreenControl) playerControl).enterFullScreen();
    }

    /**
     * 返回键：全屏时先退出全屏
     */
    public boolean onBackPressed() {
        // Consumes the press only when it ended full screen; otherwise the host handles back.
        if (isFullScreen()) {
            exitFullScreen();
            return true;
        }
        return false;
    }

    public void setEnableOrientation(boolean enableOrientation) {
        // Built once, on the application context, and reused on later calls.
        if (orientationWatcher == null) {
            orientationWatcher = new OrientationWatcher(getContext().getApplicationContext());
        }
        if (enableOrientation) {
            orientationWatcher.enable();
        } else {
            orientationWatcher.disable();
        }
    }

    public float getBottomContainerHeight() {
        return 0;
    }

    public String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Hours do not wrap. 3725000 ms is 3725 s, which gives "1:02:05", while 65000 ms gives
        // "01:05" with no hour field.
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public String getCurrentSystemTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
