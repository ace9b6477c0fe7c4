/*
 * Provides the standard on-screen controls for a video player on top of GestureVideoController.
 * initView looks up the views of layout_video_standard, routes their clicks, seek bar and gesture
 * callbacks back into this object, and creates brightness, volume and seek overlays on the
 * container. Play-state codes from setPlayState and player-state codes from setPlayerState decide
 * the thumbnail, the bottom progress bar and the play icons. updateProgress shows the controls and
 * hideControls hides them; they share controlsShown, lockedByUser and isInTinyScreen, and each
 * show re-arms hideTask. Position updates and gesture seeks go through refreshProgress, and
 * orientation changes re-pad the bars around a notch.
 */
package com.ralrilor.common.videoplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.media.base.util.app.AppUtils;
import app.download.task.Analytics;
import player.control.FullScreenControl;
import lib.media.player.core.overlay.BrightnessOverlay;
import lib.media.player.core.overlay.ProgressOverlay;
import lib.media.player.core.overlay.VolumeOverlay;
import com.ifun.download.video.R;

import com.ralrilor.common.videoplayer.controller.GestureVideoController;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;
import com.ralrilor.common.videoplayer.weidget.PlayerStateBtn;
import com.ralrilor.common.videoplayer.weidget.VideoThumbView;

/**
 * 标准视频控制器
 */
public class StandardVideoController<T extends FullScreenControl> extends GestureVideoController<T>
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GestureVideoController.GestureListener, PlayerStateBtn.StateClickListener {
    public static final String TAG = StandardVideoController.class.getSimpleName();
    public OnBackIconClickListener backIconListener;

    public VideoThumbView thumbView;
    public View topContainer, bottomContainer;
    public ImageView lockView;
    public ProgressBar bottomProgress;
    public ImageView backView;
    public TextView titleView;
    public TextView systemTimeView;
    public ImageView playView;
    public ImageView refreshView;
    public TextView currentTimeView;
    public SeekBar seekBar;
    public TextView totalTimeView;
    public TextView multiRateView;
    public ImageView fullscreenView;
    public PlayerStateBtn playerStateBtn;
    public BrightnessOverlay brightnessHud;
    public VolumeOverlay volumeHud;
    public ProgressOverlay seekHud;

    /**
     * isDragging is true from onStartTrackingTouch to onStopTrackingTouch and makes
     * onProgressUpdate skip refreshing. isInTinyScreen is set by setPlayerState and stops
     * updateProgress and hideControls from changing the containers.
     */
    public boolean isLocked, isDragging, isInTinyScreen;

    public Animation showAnimation, hideAnimation;
    /**
     * Position last passed to dismissGestureOverlays. With isSeekPending it lets onProgressUpdate
     * show the gesture's target for one update instead of an older player position.
     */
    public long seekPosition;
    public boolean isSeekPending;
    public boolean isPlaybackStarted;
    /**
     * Orientation last applied by updateOrientation. It starts at portrait, so a first portrait
     * request counts as unchanged and no padding is applied.
     */
    public int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Stays 0 unless onAttachedToWindow finds a notch, so the landscape paddings add nothing on
     * devices without one.
     */
    public int notchHeight;
    public boolean hasNotch;
    /**
     * Field default is 3, but initView sets it to 2. setPlayIconShowType lists the meaning of each
     * value.
     */
    public int playIconShowType = 3;
    /**
     * Left padding of the bottom container in portrait, read from a dimension resource in
     * initView.
     */
    public int bottomPadding;
    // 视频播放结束是刷新进度
    public long lastDuration;
    // 记录是否需要重新自动隐藏播放按钮
    public boolean isPlayBtnAutoHide = true;

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在view上显示一些其他部件
     */
    @Override
    public void initView() {
        super.initView();
        // Overrides the field default. With 2, isPlayIconVisible is false, so the show and hide
        // paths leave playerStateBtn alone until setPlayIconShowType picks 1 or 3.
        playIconShowType = 2;
        thumbView = (VideoThumbView) container.findViewById(R.id.noxplayer_iv_video_thumb);
        topContainer = container.findViewById(R.id.noxplayer_top_container);
        bottomContainer = container.findViewById(R.id.noxplayer_ll_bottom_container);
        lockView = (ImageView) container.findViewById(R.id.noxplayer_lock);
        bottomProgress = (ProgressBar) container.findViewById(R.id.noxplayer_bottom_progress);
        playerStateBtn = (PlayerStateBtn) container.findViewById(R.id.noxplayer_player_state_btn);
        // Both play icons start unselected. After this, setPlayBtnSelect keeps them in step.
        playerStateBtn.setPlayBtnSelect(false);
        playerStateBtn.setListener(this);

        backView = (ImageView) container.findViewById(R.id.noxplayer_iv_video_back);
        titleView = (TextView) container.findViewById(R.id.noxplayer_tv_video_title);
        systemTimeView = (TextView) container.findViewById(R.id.noxplayer_tv_sys_time);
        playView = (ImageView) container.findViewById(R.id.noxplayer_iv_video_play);
        playView.setSelected(false);
        refreshView = (ImageView) container.findViewById(R.id.noxplayer_iv_video_refresh);
        currentTimeView = (TextView) container.findViewById(R.id.noxplayer_tv_curr_time);
        seekBar = (SeekBar) container.findViewById(R.id.noxplayer_video_seekBar);
        totalTimeView = (TextView) container.findViewById(R.id.noxplayer_tv_total_time);
        multiRateView = (TextView) container.findViewById(R.id.noxplayer_tv_multi_rate);
        fullscreenView = (ImageView) container.findViewById(R.id.noxplayer_iv_video_fullscreen);
        fullscreenView.setSelected(false);

        lockView.setOnClickListener(this);
        backView.setOnClickListener(this);
        playView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        multiRateView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);

        setGestureListener(this);
        playView.setVisibility(playIconShowType == 2 || playIconShowType == 3 ? VISIBLE : GONE);

        // One pair of 300 ms fades is shared by every view shown or hidden in this class.
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(300);
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);

        // The overlays use the application context and attach to the container. The show methods
        // recreate any overlay that is null.
        brightnessHud = new BrightnessOverlay(AppUtils.appContext, (ViewGroup) container);
        volumeHud = new VolumeOverlay(AppUtils.appContext, (ViewGroup) container);
        seekHud = new ProgressOverlay(AppUtils.appContext, (ViewGroup) container);

        bottomPadding = (int) getResources().getDimension(R.dimen.noxplayer_bottom_controller_padding);

        // The thumbnail view is handed over only when the player is an AbstractVideoView.
        if (player instanceof AbstractVideoView) {
            ((AbstractVideoView) player).setThumbView(thumbView);
        }
    }

    /**
     * True only for types 1 and 3. Every show or hide of playerStateBtn below checks it together
     * with isNotLoading.
     */
    public final boolean isPlayIconVisible() {
        return playIconShowType == 1 ||
                playIconShowType == 3;
    }

    /**
     * @param playIconShowType 控制播放的icon展示的方式
     *                         1 仅在中间展示播放按钮
     *                         2 仅在底部展示播放按钮
     *                         3 全部展示
     *                         其他值 不展示播放按钮
     */
    public void setPlayIconShowType(int playIconShowType) {
        this.playIconShowType = playIconShowType;
        // playView is null until initView runs, so the bottom icon's visibility is applied here
        // only once the views exist.
        if (playView != null) {
            playView.setVisibility(this.playIconShowType == 2 || this.playIconShowType == 3 ? VISIBLE : GONE);
        }
        playerStateBtn.setShowPlayBtn(isPlayIconVisible());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The notch is measured once per attach, before any orientation change reads notchHeight.
        hasNotch = Analytics.hasNotch(getContext());
        if (hasNotch) {
            notchHeight = (int) AppUtils.getNotchHeight(getContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    public void setListener(OnBackIconClickListener listener) {
        this.backIconListener = listener;
    }

    public void setInTinyScreen(boolean isInTinyScreen) {
        this.isInTinyScreen = isInTinyScreen;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public ImageView getIvVideoThumb() {
        return thumbView;
    }

    /**
     * Passes the current lockedByUser to setLockState. A locked controller passes true, which
     * unlocks it; an unlocked one passes false, which locks it.
     */
    public void toggleLock() {
        setLockState(lockedByUser);
    }

    public void setLockState(boolean lock) {
        if (lock) {
            lockedByUser = false;
            // Clearing controlsShown before updateProgress forces its show branch, so the controls
            // reappear and the hide timer is re-armed.
            controlsShown = false;
            gestureEnabled = true;
            updateProgress();
            lockView.setSelected(false);
        } else {
            // Runs while lockedByUser is still false, so hideControls still hides the containers
            // and fades in the bottom progress bar before the lock takes hold.
            hideControls();
            lockedByUser = true;
            gestureEnabled = false;
            lockView.setSelected(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_standard;
    }

    /**
     * Static read of a controller's playState. hidePlayBtnTask uses it.
     */
    public static int getPlayState(StandardVideoController videoController) {
        return videoController.playState;
    }

    /**
     * Posted 500 ms after state 6004 while isPlayBtnAutoHide is set.
     */
    public Runnable hidePlayBtnTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if the state is still 6004 when it runs. Clearing isPlayBtnAutoHide stops
            // later 6004 states from posting it again while the flag stays false.
            if (getPlayState(StandardVideoController.this) == 6004) {
                if (isPlayBtnAutoHide) {
                    isPlayBtnAutoHide = false;
                    playerStateBtn.setVisibility(GONE);
                    playerStateBtn.startAnimation(hideAnimation);
                }
            }
        }
    };

    @Override
    public void setPlayState(int playState) {
        // super runs first, so the playState field already holds the new code when
        // setPlayButtonState checks it.
        super.setPlayState(playState);
        String info = "setPlayState: \tplayState\t" + playState + "\tActivity\t" + getContext();
        switch (playState) {
            // Hides the controls, clears the lock and the started flag, zeroes both bars and their
            // secondary progress, and shows the thumbnail.
            case 6001:
                hideControls();
                isPlaybackStarted = false;
                resetLockState();
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                bottomProgress.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                playerStateBtn.refreshState(202);
                break;
            case 6002:
                playerStateBtn.refreshState(203);
                //播放之前重置长度为0
                refreshProgress(0, (int) ((FullScreenControl) player).getDuration());
                break;
            case 6003:
                if (!isLocked) {
                    bottomProgress.setVisibility(VISIBLE);
                }
                playerStateBtn.refreshState(202);
                // The refresh is skipped if either value is 0, so the bars keep what they had
                // instead of being zeroed or disabled.
                if (((FullScreenControl) player).getCurrentPosition() != 0 && (int) ((FullScreenControl) player).getDuration() != 0) {
                    refreshProgress(((FullScreenControl) player).getCurrentPosition(), (int) ((FullScreenControl) player).getDuration());
                }
                break;
            case 6004:
                isPlaybackStarted = true;
                // Removing before posting keeps a single progressTask pending even if 6004 arrives
                // several times.
                removeCallbacks(progressTask);
                post(progressTask);
                setPlayBtnSelect(true);
                thumbView.setVisibility(GONE);
                playerStateBtn.refreshState(202);
                if (isPlayBtnAutoHide) {
                    postDelayed(hidePlayBtnTask, 500);
                }
                setPlayButtonState(true);
                // Only nonzero durations are stored, so lastDuration keeps the last known length
                // for state 6006 and for onProgressUpdate.
                if (((FullScreenControl) player).getDuration() != 0) {
                    lastDuration = ((FullScreenControl) player).getDuration();
                }
                break;
            case 6005:
            case 6010:
                setPlayBtnSelect(false);
                playerStateBtn.refreshState(202);
                setPlayButtonState(false);
                break;
            case 6007:
                // The thumbnail covers the video only if no 6004 has arrived since the last 6001.
                thumbView.setVisibility(isPlaybackStarted ? GONE : VISIBLE);
                setPlayBtnSelect(((FullScreenControl) player).isPlaying());
                playerStateBtn.refreshState(203);
                break;
            case 6008:
                thumbView.setVisibility(GONE);
                setPlayBtnSelect(((FullScreenControl) player).isPlaying());
                playerStateBtn.refreshState(202);
                break;
            case 6006:
                hideControls();
                removeCallbacks(progressTask);
                // Uses the saved lastDuration rather than asking the player. If no length was ever
                // known, the bars are left as they were.
                if (lastDuration != 0) {
                    refreshProgress(0, lastDuration);
                }
                thumbView.setVisibility(VISIBLE);
                // The back icon stays visible only in full screen.
                backView.setVisibility(((FullScreenControl) player).isFullScreen() ? VISIBLE : GONE);
                bottomProgress.setVisibility(GONE);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                playerStateBtn.refreshState(202);
                resetLockState();
                setPlayBtnSelect(false);
                break;
            case 6009:
                // A pending auto-hide is cancelled before the controls are hidden, so it cannot
                // run after this state.
                removeCallbacks(hideTask);
                hideControls();
                removeCallbacks(progressTask);
                thumbView.setVisibility(isPlaybackStarted ? GONE : VISIBLE);
                bottomProgress.setVisibility(GONE);
                topContainer.setVisibility(GONE);
                playerStateBtn.refreshState(201);
                setPlayBtnSelect(false);
                break;
        }
    }

    /**
     * Keeps the center button and the bottom play icon showing the same selection.
     */
    private void setPlayBtnSelect(boolean selected) {
        playerStateBtn.setPlayBtnSelect(selected);
        playView.setSelected(selected);
    }

    /**
     * Ignored while playState is 6002 or 6001, so the icons keep the selection those states left.
     */
    private void setPlayButtonState(boolean isPlay) {
        if (playState != 6002 && playState != 6001) {
            setPlayBtnSelect(isPlay);
        }
    }

    /**
     * Restores defaultGestureEnabled rather than forcing gestures on, which setLockState(true)
     * does.
     */
    public void resetLockState() {
        lockedByUser = false;
        gestureEnabled = defaultGestureEnabled;
        lockView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.noxplayer_lock) {
            toggleLock();
        } else if (i == R.id.noxplayer_iv_video_play_center) {
            // The selection is flipped from the center button's current value before
            // togglePlayback. restartHideTimer then keeps the controls up for a fresh timeout.
            setPlayButtonState(!playerStateBtn.getPlayBtnSelect());
            togglePlayback();
            restartHideTimer();
        } else if (i == R.id.noxplayer_iv_video_back) {
            // In full screen the back icon only leaves full screen. Otherwise it goes to
            // backIconListener, and nothing happens if none is set.
            if (isFullScreen()) {
                exitFullScreen();
            } else {
                if (backIconListener != null) {
                    backIconListener.onBackIconClicked(v);
                }
            }
        } else if (i == R.id.noxplayer_iv_video_play) {
            setPlayButtonState(!playerStateBtn.getPlayBtnSelect());
            togglePlayback();
            restartHideTimer();
        } else if (i == R.id.noxplayer_iv_video_refresh) {
            ((FullScreenControl) player).reload(2001);
        } else if (i == R.id.noxplayer_tv_multi_rate) {

        } else if (i == R.id.noxplayer_iv_video_fullscreen) {
            toggleFullScreen();
        }
    }

    /**
     * Shows the controls, not the position. On each call it also cancels and re-posts hideTask.
     */
    @Override
    public void updateProgress() {
        int timeout = hideTimeout;
        if (systemTimeView != null) {
            systemTimeView.setText(getCurrentSystemTime());
        }
        // The views are shown once per hidden period. Later calls only refresh the clock text and
        // re-arm the timer.
        if (!controlsShown) {
            // In full screen the lock icon always appears. The containers appear only when the
            // controller is neither user-locked nor in tiny screen.
            if (((FullScreenControl) player).isFullScreen()) {
                if (lockView.getVisibility() != VISIBLE) {
                    lockView.setVisibility(View.VISIBLE);
                    lockView.setAnimation(showAnimation);
                }
                if (!lockedByUser && !isInTinyScreen) {
                    showControls();
                }
            } else if (!isInTinyScreen) {
                // A non-compact view shows only the bottom bar and the center button. A compact
                // one shows everything through showControls.
                if (!isPlayerCompact()) {
                    bottomContainer.setVisibility(VISIBLE);
                    bottomContainer.startAnimation(showAnimation);
                    if (isPlayIconVisible() && playerStateBtn.isNotLoading()) {
                        playerStateBtn.setVisibility(VISIBLE);
                        playerStateBtn.startAnimation(showAnimation);
                    }
                } else {
                    showControls();
                }
            }
            // The thin bottom progress bar gives way to the full controls unless either lock flag
            // is set.
            if (!lockedByUser && !isLocked) {
                // 隐藏底部进度条的动画
                bottomProgress.setVisibility(GONE);
                bottomProgress.startAnimation(hideAnimation);
            }
            controlsShown = true;
        }
        // Cancelling first keeps one hideTask pending. A timeout of 0 leaves the controls up until
        // hidden some other way.
        removeCallbacks(hideTask);
        if (timeout != 0) {
            postDelayed(hideTask, timeout);
        }
    }

    /**
     * Portrait layout: the top container and progress bar get no padding, and the bottom container
     * is indented on the left by bottomPadding.
     */
    public void applyPortraitPadding() {
        topContainer.setPadding(0, 0, 0, 0);
        bottomContainer.setPadding(bottomPadding, 0, 0, 0);
        bottomProgress.setPadding(0, 0, 0, 0);
    }

    /**
     * Landscape with the notch on the left: all three bars move right by notchHeight.
     */
    public void applyLeftNotchPadding() {
        topContainer.setPadding(notchHeight, 0, 0, 0);
        bottomContainer.setPadding(notchHeight, 0, 0, 0);
        bottomProgress.setPadding(notchHeight, 0, 0, 0);
    }

    /**
     * Reverse landscape with the notch on the right: all three bars are padded on the right by
     * notchHeight.
     */
    public void applyRightNotchPadding() {
        topContainer.setPadding(0, 0, notchHeight, 0);
        bottomContainer.setPadding(0, 0, notchHeight, 0);
        bottomProgress.setPadding(0, 0, notchHeight, 0);
    }

    /**
     * Reads the orientation the activity requested, not the current configuration, and re-pads the
     * bars and overlays only when it differs from lastOrientation.
     */
    public final void updateOrientation() {
        Activity activity = AppUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        int newOrientation = activity.getRequestedOrientation();
        // Skipping an unchanged value stops repeated callbacks from re-padding or re-notifying the
        // overlays.
        if (newOrientation == lastOrientation) {
            return;
        }
        if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            notifyHudOrientation(newOrientation);
            applyPortraitPadding();
        } else if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notifyHudOrientation(newOrientation);
            applyLeftNotchPadding();
        } else if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            notifyHudOrientation(newOrientation);
            applyRightNotchPadding();
        }
        // Any other requested orientation is still recorded, even though nothing was re-padded for
        // it.
        lastOrientation = newOrientation;
    }

    public void showControls() {
        bottomContainer.setVisibility(VISIBLE);
        bottomContainer.startAnimation(showAnimation);
        topContainer.setVisibility(VISIBLE);
        topContainer.startAnimation(showAnimation);
        if (isPlayIconVisible() && playerStateBtn.isNotLoading()) {
            playerStateBtn.setVisibility(VISIBLE);
            playerStateBtn.startAnimation(showAnimation);
        }
    }

    /**
     * Returns false here. Because it is public and not final, a subclass can override it to make
     * show and hide treat the top and bottom containers together outside full screen.
     */
    public boolean isPlayerCompact() {
        return false;
    }

    /**
     * Mirror of the show path in updateProgress. It works only while controlsShown is true, so
     * repeated calls do nothing.
     */
    @Override
    public void hideControls() {
        if (controlsShown) {
            if (((FullScreenControl) player).isFullScreen()) {
                lockView.setVisibility(View.GONE);
                lockView.setAnimation(hideAnimation);
                if (!lockedByUser && !isInTinyScreen) {
                    hideAllControls();
                }
            } else if (!isInTinyScreen) {
                if (!isPlayerCompact()) {
                    bottomContainer.setVisibility(GONE);
                    bottomContainer.startAnimation(hideAnimation);
                    if (isPlayIconVisible() && playerStateBtn.isNotLoading()) {
                        playerStateBtn.setVisibility(GONE);
                        playerStateBtn.startAnimation(hideAnimation);
                    }
                } else {
                    hideAllControls();
                }
            }
            // The thin progress bar takes the controls' place unless a lock flag is set or the
            // view is in tiny screen.
            if (!isLocked && !lockedByUser && !isInTinyScreen) {
                bottomProgress.setVisibility(VISIBLE);
                bottomProgress.startAnimation(showAnimation);
            }
            controlsShown = false;
        }
    }

    public void hideAllControls() {
        topContainer.setVisibility(GONE);
        topContainer.startAnimation(hideAnimation);
        bottomContainer.setVisibility(GONE);
        bottomContainer.startAnimation(hideAnimation);
        if (isPlayIconVisible() && playerStateBtn.isNotLoading()) {
            playerStateBtn.setVisibility(GONE);
            playerStateBtn.startAnimation(hideAnimation);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the time label. The actual seek waits for onStopTrackingTouch.
        if (!fromUser) {
            return;
        }
        long duration = ((FullScreenControl) player).getDuration();
        // Maps the bar position onto the duration. For example, duration 120000, progress 250 and
        // max 1000 give 30000.
        long newPosition = (duration * progress) / this.seekBar.getMax();
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime((int) newPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping both timers keeps position updates from moving the thumb under the finger and
        // keeps the controls from hiding mid-drag.
        isDragging = true;
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = ((FullScreenControl) player).getDuration();
        long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
        ((FullScreenControl) player).seekTo((int) newPosition);
        isDragging = false;
        // Restarts the position loop stopped when the touch began. updateProgress then shows the
        // controls and re-arms the hideTask cancelled at the start.
        post(progressTask);
        updateProgress();
    }

    @Override
    public int onProgressUpdate() {
        // Always returns 0. Nothing is refreshed while dragging, locked or with touch disabled.
        if (player == null || isDragging) {
            return 0;
        }
        if (isLocked) return 0;
        if (touchDisabled) return 0;

        long position = ((FullScreenControl) player).getCurrentPosition();
        // After a gesture seek the player may still report an older position. For example, with
        // seekPosition 50000, a reported 48000 and lastDuration 120000, the bars show 50000. The
        // flag is cleared either way, so this applies to one update.
        if (isSeekPending) {
            if (position < seekPosition && seekPosition < lastDuration) {
                position = seekPosition;
            }
            isSeekPending = false;
        }
        refreshProgress(position, (int) ((FullScreenControl) player).getDuration());
        return 0;
    }

    @Override
    public void showVolume(int volumePercent) {
        if (volumeHud == null) {
            volumeHud = new VolumeOverlay(AppUtils.appContext, (ViewGroup) container);
        }
        volumeHud.setVolume(volumePercent);
        volumeHud.show();
    }

    @Override
    public void showBrightness(int brightnessPercent) {
        if (brightnessHud == null) {
            brightnessHud = new BrightnessOverlay(AppUtils.appContext, (ViewGroup) container);
        }
        // The brightness is written straight to the overlay's progress bar, and this step is
        // skipped when that bar is null.
        ProgressBar progressBar = brightnessHud.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(brightnessPercent);
        }
        brightnessHud.show();
    }

    @Override
    public void showSeekProgress(long progress, long lastProgress, long duration) {
        // Marks a seek as pending, so the next onProgressUpdate can prefer the gesture target.
        isSeekPending = true;
        if (seekHud == null) {
            seekHud = new ProgressOverlay(AppUtils.appContext, (ViewGroup) container);
        }
        // The percentage is taken in double arithmetic, so 30000 of 120000 gives 25. The last
        // argument is true when the gesture moves forward.
        seekHud.setProgress((int) (100 * ((double) progress) / duration), formatTime(progress), formatTime(duration), progress > lastProgress);
        seekHud.show();
        // The seek bar and labels follow the gesture before any seek is made.
        refreshProgress(progress, duration);
    }

    @Override
    public void dismissGestureOverlays(long position) {
        // Stores the final gesture position for onProgressUpdate, then hides only the overlays
        // that are showing.
        this.seekPosition = position;
        if (brightnessHud != null && brightnessHud.isShowing) {
            brightnessHud.hide();
        }
        if (volumeHud != null && volumeHud.isShowing) {
            volumeHud.hide();
        }
        if (seekHud != null && seekHud.isShowing) {
            seekHud.hide();
        }
    }

    /**
     * Clamps current to duration, then scales it to the seek bar's max. For example, 30000 of
     * 120000 with max 1000 gives 250. The bottom bar gets the same value, computed from the seek
     * bar's max.
     */
    public final void refreshProgress(long current, long duration) {
        if (current >= duration) {
            current = duration;
        }
        if (seekBar != null) {
            // A duration of 0 or less disables the seek bar and leaves both bars' progress
            // unchanged.
            if (duration > 0) {
                seekBar.setEnabled(true);
                int pos = (int) (current * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
                bottomProgress.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = ((FullScreenControl) player).getBufferedPercentage();
            // At 95 percent buffered or more, both secondary bars fill to their max. Below that
            // they get percent times 10, so 40 gives 400.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
                bottomProgress.setSecondaryProgress(percent * 10);
            }
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(current));
        }
    }

    @Override
    public void onEndGesture() {
        // Cancels any pending seek-target substitution in onProgressUpdate.
        isSeekPending = false;
    }

    @Override
    public void onStateBtnClick() {
        restartHideTimer();
    }

    @Override
    public void onPlayBtnClick() {
        setPlayButtonState(!playerStateBtn.getPlayBtnSelect());
        togglePlayback();
        restartHideTimer();
    }

    /**
     * 底部控制栏高度
     */
    @Override
    public float getBottomContainerHeight() {
        return getResources().getDimension(R.dimen.noxplayer_bottom_controller_height);
    }

    @Override
    public void onScreenOrientationChanged(int orientation) {
        super.onScreenOrientationChanged(orientation);
        updateOrientation();
    }

    @Override
    public void onGestureScroll(float distanceY) {
        // While isLocked is set, scrolls are not passed to the superclass and the gesture is
        // marked inactive.
        if (isLocked) {
            gestureActive = false;
        } else {
            super.onGestureScroll(distanceY);
        }
    }

    /**
     * Only the brightness and volume overlays get the new orientation. The seek overlay is not
     * told.
     */
    public final void notifyHudOrientation(int newOrientation) {
        if (brightnessHud != null) {
            brightnessHud.setOrientation(newOrientation);
        }
        if (volumeHud != null) {
            volumeHud.setOrientation(newOrientation);
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        switch (playerState) {
            // 小屏
            case 7001:
                // Case 7001 hides the lock icon, unselects the full-screen icon and clears a user
                // lock, so gestures return to their default.
                lockView.setVisibility(GONE);
                isInTinyScreen = false;
                fullscreenView.setSelected(false);
                playerStateBtn.reset();
                if (lockedByUser) {
                    resetLockState();
                }
                break;
            case 7002:
                isInTinyScreen = false;
                // Case 7002 marks the full-screen icon as selected and leaves the lock state as it
                // is.
                fullscreenView.setSelected(true);
                playerStateBtn.reset();
                break;
            // 小窗
            case 7003:
                isInTinyScreen = true;
                // Case 7003 hides every control. While isInTinyScreen is set, the show and hide
                // paths leave the containers untouched.
                hideAllControls();
                playerStateBtn.reset();
                break;
        }
    }

    /**
     * Called by onClick when the back icon is tapped outside full screen.
     */
    public interface OnBackIconClickListener {
        void onBackIconClicked(View view);
    }
}
