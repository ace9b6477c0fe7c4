/*
 * Drives the overlay UI of a video player: the top and bottom bars, lock button, seek bar, thin
 * bottom progress bar, central state button and thumbnail, all found in the view tree by initView.
 * Player state codes arrive through setPlayState and setPlayerState and are turned into view
 * visibility and button selection. A progressTask loop calls updatePlayProgress, which feeds
 * refreshProgress, while seek-bar drags and gesture callbacks (update, updateVolume,
 * updateBrightness) show overlays that onSeekComplete hides again. Most visibility changes and
 * animations pass through setViewVisibility and startViewAnimation, which in small-window mode
 * block everything except the bottom progress bar.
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

import app.download.task.Analytics;
import app.media.util.DefaultOptions;
import player.control.FullScreenControl;
import app.player.hud.BrightnessOverlay;
import app.player.hud.ProgressOverlay;
import app.player.hud.VolumeOverlay;

import com.ifun.download.video.R;
import com.ralrilor.common.videoplayer.controller.GestureVideoController;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;
import com.ralrilor.common.videoplayer.weidget.PlayerStateBtn;
import com.ralrilor.common.videoplayer.weidget.VideoThumbView;

public class FloatingStandardVideoController<T extends FullScreenControl> extends GestureVideoController<T>
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GestureVideoController.GestureListener,
    PlayerStateBtn.StateClickListener {

  public TextView multiRateView;
  public VideoThumbView thumbView;
  public static final String TAG = FloatingStandardVideoController.class.getSimpleName();
  public OnBackIconClickListener backIconListener;
  public View topContainer;
  public View bottomContainer;
  public ImageView lockBtn;
  public ProgressBar bottomProgress;
  public PlayerStateBtn playStateBtn;
  public ImageView backBtn;
  public TextView titleView;
  public TextView sysTimeView;
  public ImageView playBtn;
  public ImageView refreshBtn;
  public TextView currentTimeView;
  public SeekBar seekBar;
  public TextView totalTimeView;
  public ImageView fullscreenBtn;
  public Animation fadeInAnim;
  public Animation fadeOutAnim;
  public boolean isLocked;
  public boolean isSeeking;
  public BrightnessOverlay volumeDialog;
  public VolumeOverlay brightnessDialog;
  public ProgressOverlay seekDialog;
  public boolean isInTinyScreen;
  /**
   * Last requested orientation that updateOrientation acted on; starting at portrait means a first
   * portrait request changes no padding.
   */
  public int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 竖屏

  /**
   * Horizontal inset equal to the status bar height, set only when a notch is found; otherwise it
   * stays 0 and the notch padding methods add nothing.
   */
  public int sidePadding;
  public boolean hasNotch;
  /**
   * Types 2 and 3 show the bottom playBtn; types 1 and 3 let the central state button be faded in
   * and out (shouldShowPlayBtn).
   */
  public int playIconShowType = 3;
  public boolean isPlaying;
  public int controllerPadding;

  public boolean isSmallWindow = false;
  /**
   * One-shot flag: hidePlayBtnTask clears it after its first hide, so later plays leave the state
   * button alone.
   */
  public boolean allowHideRetryBtn = true;
  /**
   * Set while a seek gesture is running; the next updatePlayProgress uses it once to keep the bar
   * from falling behind seekPosition.
   */
  public boolean needSyncProgress;
  public long seekPosition;
  //video duration
  public long totalDuration;

  // hides the state button once, shortly after playback starts
  public Runnable hidePlayBtnTask = new Runnable() {
    @Override
    public void run() {
      // The state is checked again when the task runs, because it may have changed during the 500
      // ms delay.
      if (playState == 6004 && allowHideRetryBtn) {
        allowHideRetryBtn = false;
        playStateBtn.setVisibility(GONE);
        playStateBtn.startAnimation(fadeOutAnim);
      }
    }
  };

  public FloatingStandardVideoController(Context context) {
    super(context);
  }

  public FloatingStandardVideoController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FloatingStandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void initView() {
    super.initView();
    // Replaces the field default of 3 before playBtn visibility is worked out below, so by default
    // playBtn shows and the state button is not faded in with the controls.
    playIconShowType = 2;
    thumbView = (VideoThumbView) containerView.findViewById(R.id.noxplayer_iv_video_thumb);
    topContainer = containerView.findViewById(R.id.noxplayer_top_container);
    bottomContainer = containerView.findViewById(R.id.noxplayer_ll_bottom_container);
    lockBtn = (ImageView) containerView.findViewById(R.id.noxplayer_lock);
    bottomProgress = (ProgressBar) containerView.findViewById(R.id.noxplayer_bottom_progress);
    playStateBtn = (PlayerStateBtn) containerView.findViewById(R.id.noxplayer_player_state_btn);
    playStateBtn.setPlayBtnSelect(false);
    playStateBtn.setListener(this);
    backBtn = (ImageView) containerView.findViewById(R.id.noxplayer_iv_video_back);
    titleView = (TextView) containerView.findViewById(R.id.noxplayer_tv_video_title);
    sysTimeView = (TextView) containerView.findViewById(R.id.noxplayer_tv_sys_time);
    playBtn = (ImageView) containerView.findViewById(R.id.noxplayer_iv_video_play);
    playBtn.setSelected(false);
    refreshBtn = (ImageView) containerView.findViewById(R.id.noxplayer_iv_video_refresh);
    currentTimeView = (TextView) containerView.findViewById(R.id.noxplayer_tv_curr_time);
    seekBar = (SeekBar) containerView.findViewById(R.id.noxplayer_video_seekBar);
    totalTimeView = (TextView) containerView.findViewById(R.id.noxplayer_tv_total_time);
    multiRateView = (TextView) containerView.findViewById(R.id.noxplayer_tv_multi_rate);
    fullscreenBtn = (ImageView) containerView.findViewById(R.id.noxplayer_iv_video_fullscreen);
    fullscreenBtn.setSelected(false);

    lockBtn.setOnClickListener(this);
    backBtn.setOnClickListener(this);
    playBtn.setOnClickListener(this);
    refreshBtn.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(this);
    multiRateView.setOnClickListener(this);
    fullscreenBtn.setOnClickListener(this);

    // Sends horizontal scroll, volume and brightness gestures to this class's update, updateVolume
    // and updateBrightness.
    setGestureListener(this);

    setViewVisibility(playBtn, (playIconShowType == 2 ||
        playIconShowType == 3) ? VISIBLE : GONE);

    // Both 300 ms fades are reused for every view, and startViewAnimation compares against
    // fadeInAnim by identity, so these instances must not be replaced.
    fadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
    fadeOutAnim.setDuration(300);
    fadeInAnim = new AlphaAnimation(0.0F, 1.0F);
    fadeInAnim.setDuration(300);

    // The overlays are made here and made again in the update methods if they are null.
    volumeDialog = new BrightnessOverlay(DefaultOptions.application, (ViewGroup) containerView);
    brightnessDialog = new VolumeOverlay(DefaultOptions.application, (ViewGroup) containerView);
    seekDialog = new ProgressOverlay(DefaultOptions.application, (ViewGroup) containerView);
    controllerPadding = (int) getResources().getDimension(R.dimen.noxplayer_bottom_controller_padding);
    // The thumbnail is handed to the player only when it is an AbstractVideoView.
    if (playerControl instanceof AbstractVideoView) {
      ((AbstractVideoView) playerControl).setThumbView(thumbView);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // sidePadding is filled in here, so an orientation change handled before attach pads with 0.
    hasNotch = Analytics.hasNotch(getContext());
    if (hasNotch) {
      sidePadding = (int) DefaultOptions.getStatusBarHeight(getContext());
    }

  }

  public boolean isSmallWindow() {
    return isSmallWindow;
  }

  /**
   * Clears the lock kept in the base-class fields and restores the default gesture setting,
   * leaving lockBtn unselected to match.
   */
  public void resetState() {
    controlsLocked = false;
    gestureEnabled = defaultGestureEnabled;
    lockBtn.setSelected(false);
  }

  public void showControls() {
    setViewVisibility(bottomContainer, VISIBLE);
    startViewAnimation(bottomContainer, fadeInAnim);
    setViewVisibility(topContainer, VISIBLE);
    startViewAnimation(topContainer, fadeInAnim);
    // The state button is faded in only when the icon type allows it and it is not showing
    // loading.
    if (shouldShowPlayBtn() && playStateBtn.isNotLoading()) {
      setViewVisibility(playStateBtn, VISIBLE);
      startViewAnimation(playStateBtn, fadeInAnim);
    }
  }

  @Override
  public void onScreenModeChanged(int screenMode) {
    super.onScreenModeChanged(screenMode);
    updateOrientation();
  }

  public void setViewsVisibility(int visibility, View... views) {
    for (View view : views) {
      setViewVisibility(view, visibility);
    }
  }

  /**
   * For example, type 1 hides playBtn and lets the state button show, type 2 does the opposite,
   * and type 3 shows both.
   */
  public void setPlayIconShowType(int type) {
    playIconShowType = type;
    if (playBtn != null) {
      setViewVisibility(playBtn, (playIconShowType == 2 ||
          playIconShowType == 3) ? VISIBLE : GONE);
    }
    playStateBtn.setShowPlayBtn(shouldShowPlayBtn());
  }

  /**
   * 播放状态发生变化，子类重写此方法以更新UI
   *
   * @param playState 播放状态
   */
  @Override
  public void setPlayState(int playState) {
    super.setPlayState(playState);
    String stateLog = "setPlayState: \tplayState\t" + playState + "\tActivity\t" + getContext();

    // Only the cases that break (6001 and 6008) reach the final refreshState(202); every other
    // case returns early.
    switch (playState) {
      case 6001:
        // Full reset: controls hidden, lock cleared, both bars zeroed, and the thumbnail shown.
        hideControls();
        isPlaying = false;
        resetState();
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);

        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        setViewVisibility(bottomProgress, GONE);
        setViewVisibility(thumbView, VISIBLE);
        break;
      case 6002:
        // Shows the state button in state 203 and sets progress to zero against the current
        // duration.
        playStateBtn.refreshState(203);
        setViewVisibility(playStateBtn, VISIBLE);
        refreshProgress(0, (int) playerControl.getDuration());
        return;
      case 6003:
        if (!isLocked) {
          setViewVisibility(bottomProgress, VISIBLE);
        }
        // The state button is hidden only while it reports loading.
        if (!playStateBtn.isNotLoading()) {
          setViewVisibility(playStateBtn, GONE);
        }
        playStateBtn.refreshState(202);

        // Progress is redrawn only when position and duration are both nonzero, so a zero report
        // does not reset the bar.
        if (playerControl.getCurrentPosition() != 0 && (int) playerControl.getDuration() != 0) {
          refreshProgress(playerControl.getCurrentPosition(), (int) playerControl.getDuration());
        }
        return;
      case 6004:
        isPlaying = true;
        // Removing before posting keeps a single progressTask queued.
        removeCallbacks(progressTask);
        post(progressTask);
        setPlayBtnSelect(true);

        setViewVisibility(thumbView, GONE);
        playStateBtn.refreshState(202);
        if (allowHideRetryBtn) {
          postDelayed(hidePlayBtnTask, 500);
        }
        setPlayButtonState(true);

        // The duration is cached only when nonzero, so case 6006 can still redraw against the last
        // known length.
        if (playerControl.getDuration() != 0) {
          totalDuration = playerControl.getDuration();
        }
        return;
      case 6005:
      case 6010:
        setPlayBtnSelect(false);
        playStateBtn.refreshState(202);
        setPlayButtonState(false);
        return;
      case 6006:
        hideControls();
        if (totalDuration != 0) {
          refreshProgress(0, totalDuration);
        }
        removeCallbacks(progressTask);
        setViewVisibility(thumbView, VISIBLE);
        // The back button stays visible only in full screen.
        setViewVisibility(backBtn, ((FullScreenControl) playerControl).isFullScreen() ? VISIBLE : GONE);
        setViewVisibility(bottomProgress, GONE);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        playStateBtn.refreshState(202);
        resetState();
        setPlayBtnSelect(false);
        return;
      case 6007:
        // The thumbnail is shown here only if playback never reached the isPlaying case.
        setViewVisibility(thumbView, !isPlaying ? VISIBLE : GONE);
        setPlayBtnSelect(playerControl.isPlaying());
        playStateBtn.refreshState(203);
        setViewVisibility(playStateBtn, VISIBLE);
        return;
      case 6008:
        setViewVisibility(thumbView, GONE);
        setPlayBtnSelect(playerControl.isPlaying());
        break;
      case 6009:
        // Both the auto-hide and progress timers are stopped before the state button is shown in
        // state 201.
        removeCallbacks(hideTask);
        hideControls();
        removeCallbacks(progressTask);
        setViewVisibility(thumbView, isPlaying ? GONE : VISIBLE);
        setViewVisibility(bottomProgress, GONE);
        setViewVisibility(topContainer, GONE);
        playStateBtn.refreshState(201);
        setViewVisibility(playStateBtn, VISIBLE);
        setPlayBtnSelect(false);
        return;
      default:
        return;
    }
    playStateBtn.refreshState(202);
  }

  @Override
  public void onSeekComplete(long position) {
    // Kept for the clamp in updatePlayProgress; all three gesture overlays are closed.
    seekPosition = position;
    if (volumeDialog != null && volumeDialog.visible) {
      volumeDialog.hide();
    }
    if (brightnessDialog != null && brightnessDialog.visible) {
      brightnessDialog.hide();
    }
    if (seekDialog != null && seekDialog.visible) {
      seekDialog.hide();
    }
  }

  public void refreshProgress(long currentPosition, long duration) {
    // Clamps the position, so a position past the end draws a full bar.
    if (currentPosition >= duration) {
      currentPosition = duration;
    }
    if (seekBar != null) {
      if (duration > 0) {
        seekBar.setEnabled(true);
        // Position is scaled to the seek bar's max, e.g. 30000 of 120000 with a max of 1000 gives
        // 250; the bottom bar gets the same value.
        int pos = (int) (1.0 * currentPosition / duration * seekBar.getMax());
        seekBar.setProgress(pos);
        bottomProgress.setProgress(pos);
      } else {
        // With no known duration the seek bar cannot be dragged and its progress is left
        // unchanged.
        seekBar.setEnabled(false);
      }
      int percent = ((FullScreenControl) playerControl).getBufferedPercentage();
      if (percent >= 95) { //解决缓冲进度不能100%问题
        seekBar.setSecondaryProgress(seekBar.getMax());
        bottomProgress.setSecondaryProgress(bottomProgress.getMax());
      } else {
        // The percent is multiplied by 10, so 60% buffered becomes 600 on both bars.
        seekBar.setSecondaryProgress(percent * 10);
        bottomProgress.setSecondaryProgress(percent * 10);
      }
    }
    if (totalTimeView != null)
      totalTimeView.setText(formatTime(duration));
    if (currentTimeView != null)
      currentTimeView.setText(formatTime(currentPosition));
  }

  @Override
  public void setPlayerState(int playerState) {
    super.setPlayerState(playerState);
    switch (playerState) {
      // Normal mode: lock button hidden, full-screen button unselected, and any lock cleared.
      case 7001:
        setViewVisibility(lockBtn, GONE);
        isInTinyScreen = false;
        fullscreenBtn.setSelected(false);
        playStateBtn.reset();
        if (controlsLocked) resetState();
        break;
      case 7002:
        isInTinyScreen = false;
        fullscreenBtn.setSelected(true);
        playStateBtn.reset();
        break;
      case 7003:
        // Tiny mode hides the bars at once and blocks showControllerDelayed from showing them.
        isInTinyScreen = true;
        hideControlsAnimated();
        playStateBtn.reset();
        break;
    }
  }

  public void setViewVisibility(View view, int visibility) {
    // In small-window mode any show request is ignored except for bottomProgress.
    if (isSmallWindow && visibility == VISIBLE && view != bottomProgress) {
      return;
    }
    // In small-window mode bottomProgress can never be hidden.
    if (isSmallWindow && view == bottomProgress && visibility == GONE) {
      return;
    }
    view.setVisibility(visibility);
  }

  public void startViewAnimation(View view, Animation animation) {
    // In small-window mode only the bottomProgress fade-in may run.
    if (isSmallWindow && (view != bottomProgress || animation != fadeInAnim)) {
      return;
    }
    view.startAnimation(animation);
  }

  /**
   * The argument is the current lock state: true unlocks and shows the controls, false hides them,
   * locks them and turns off gestures.
   */
  public void setLockState(boolean isLock) {
    if (isLock) {
      controlsLocked = false;
      controlsShown = false;
      gestureEnabled = true;
      showControllerDefault();
      lockBtn.setSelected(false);
    } else {
      hideControls();
      controlsLocked = true;
      gestureEnabled = false;
      lockBtn.setSelected(true);
    }
  }

  @Override
  public void onHorizontalScroll(float touchDownX) {
    // While isLocked is set, horizontal scrolling is turned off instead of being passed to the
    // base class.
    if (isLocked) {
      allowHorizontalScroll = false;
    } else {
      super.onHorizontalScroll(touchDownX);
    }
  }

  @Override
  public void onRetryClick() {
    togglePlayback();
  }

  @Override
  public void onPlayClick() {
    // Flips the selection based on the state button's current one, then toggles playback.
    setPlayButtonState(!playStateBtn.getPlayBtnSelect());
    togglePlayback();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    long duration = playerControl.getDuration();
    // Only the time label follows the drag, e.g. progress 250 of max 1000 on a 200000 ms video
    // shows 50000; the seek happens in onStopTrackingTouch.
    long newPosition = (duration * progress) / this.seekBar.getMax();
    if (currentTimeView != null)
      currentTimeView.setText(formatTime((int) newPosition));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    isSeeking = true;
    // Stops the progress loop so it does not overwrite the thumb during the drag, and stops
    // auto-hide.
    removeCallbacks(progressTask);
    removeCallbacks(hideTask);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    long duration = playerControl.getDuration();
    long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
    // Seeks first, then restarts the progress loop and shows the controls with the default
    // auto-hide delay.
    playerControl.seekTo((int) newPosition);
    isSeeking = false;
    post(progressTask);
    showControllerDefault();
  }

  @Override
  public void onClick(View view) {
    // Dispatch is by view id; the lock button calls toggleLock.
    if (view.getId() == R.id.noxplayer_lock) {
      toggleLock();
    } else if (view.getId() == R.id.noxplayer_iv_video_back) {
      // The back button leaves full screen; outside it, the listener handles it.
      if (isFullScreen()) {
        // The back button exits full screen when the player is in it; otherwise the registered
        // listener handles it.
        exitFullScreen();
      } else if (backIconListener != null) {
        backIconListener.onBackIconClicked(view);
      }
    } else if (view.getId() == R.id.noxplayer_iv_video_play || view.getId() == R.id.noxplayer_iv_video_play_center) {
      // The center and bottom play buttons behave like onPlayClick.
      setPlayButtonState(!playStateBtn.getPlayBtnSelect());
      togglePlayback();
    } else if (view.getId() == R.id.noxplayer_iv_video_refresh) {
      ((FullScreenControl) playerControl).reload(2001);
    } else if (view.getId() == R.id.noxplayer_tv_multi_rate) {
      // the rate button has no action here
    } else if (view.getId() == R.id.noxplayer_iv_video_fullscreen) {
      // The full-screen button toggles full screen.
      toggleFullScreen();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateOrientation();
  }

  @Override
  public void update(long position, long currentPosition, long duration) {
    // Marks the progress as pending sync; onGestureEnd or the next updatePlayProgress clears it.
    needSyncProgress = true;
    if (seekDialog == null) {
      seekDialog = new ProgressOverlay(DefaultOptions.application, (ViewGroup) containerView);
    }
    // The overlay gets a percent, e.g. 90000 of 180000 gives 50, and a forward flag that is true
    // when the target is past the current position.
    seekDialog.update((int) (position * 100.0 / duration), formatTime(position),
        formatTime(duration), position > currentPosition);
    seekDialog.show();
    refreshProgress(position, duration);
  }

  @Override
  public void onGestureEnd() {
    needSyncProgress = false;
  }

  @Override
  public void updateVolume(int percent) {
    if (volumeDialog == null) {
      volumeDialog =
          new BrightnessOverlay(DefaultOptions.application, (ViewGroup) containerView);
    }
    // The percent is applied only if the overlay has its progress bar.
    if (volumeDialog.volumeProgressBar != null) {
      volumeDialog.volumeProgressBar.setProgress(percent);
    }
    volumeDialog.show();
  }

  @Override
  public void updateBrightness(int percent) {
    if (brightnessDialog == null) {
      brightnessDialog =
          new VolumeOverlay(DefaultOptions.application, (ViewGroup) containerView);
    }
    brightnessDialog.setPercent(percent);
    brightnessDialog.show();
  }

  @Override
  public void showControllerDefault() {
    // Uses the base-class showDelay as the auto-hide delay.
    showControllerDelayed(showDelay);
  }

  public void showControllerDelayed(int delay) {
    if (sysTimeView != null)
      sysTimeView.setText(getCurrentSystemTime());
    // Views change only when the controls are hidden; the auto-hide timer below is reset every
    // time.
    if (!controlsShown) {
      // In full screen the lock button shows even when locked, but the bars show only when
      // unlocked and not tiny.
      if (((FullScreenControl) playerControl).isFullScreen()) {
        if (lockBtn.getVisibility() != VISIBLE) {
          setViewVisibility(lockBtn, VISIBLE);
          startViewAnimation(lockBtn, fadeInAnim);
        }
        if (!(controlsLocked || isInTinyScreen)) {
          showControls();
        }
      } else {
        if (!isInTinyScreen) {
          // Outside full screen the default layout shows only the bottom bar and state button; the
          // top bar appears only in the simple layout.
          if (!isSimpleLayout()) {
            setViewVisibility(bottomContainer, VISIBLE);
            startViewAnimation(bottomContainer, fadeInAnim);
            if (shouldShowPlayBtn() && playStateBtn.isNotLoading()) {
              setViewVisibility(playStateBtn, VISIBLE);
              startViewAnimation(playStateBtn, fadeInAnim);
            }
          } else {
            showControls();
          }
        }
      }
      // The thin progress bar gives way to the full controls unless a lock is set.
      if (!(controlsLocked || isLocked)) {
        setViewVisibility(bottomProgress, GONE);
        startViewAnimation(bottomProgress, fadeOutAnim);
      }
      controlsShown = true;
    }
    removeCallbacks(hideTask);
    // A delay of 0 leaves the controls up with no auto-hide.
    if (delay != 0) {
      postDelayed(hideTask, delay);
    }
  }

  @Override
  public void hideControls() {
    // Mirrors showControllerDelayed, so nothing happens if the controls are already hidden.
    if (controlsShown) {
      if (((FullScreenControl) playerControl).isFullScreen()) {
        setViewVisibility(lockBtn, GONE);
        startViewAnimation(lockBtn, fadeOutAnim);
        if (!(controlsLocked || isInTinyScreen)) {
          hideControlsAnimated();
        }
      } else if (!isInTinyScreen) {
        if (!isSimpleLayout()) {
          setViewVisibility(bottomContainer, GONE);
          startViewAnimation(bottomContainer, fadeOutAnim);
          if (shouldShowPlayBtn() && playStateBtn.isNotLoading()) {
            setViewVisibility(playStateBtn, GONE);
            startViewAnimation(playStateBtn, fadeOutAnim);
          }
        } else {
          hideControlsAnimated();
        }
      }
      // When the controls go away, the thin progress bar comes back unless locked or tiny.
      if (!(isLocked || controlsLocked || isInTinyScreen)) {
        setViewVisibility(bottomProgress, VISIBLE);
        startViewAnimation(bottomProgress, fadeInAnim);
      }
      controlsShown = false;
    }
  }

  @Override
  public int updatePlayProgress() {
    // Skipped while dragging, locked or busy; it always returns 0.
    if (playerControl != null && !isSeeking) {
      if (isLocked) {
        return 0;
      }
      if (isBusy) {
        return 0;
      }
      long position = playerControl.getCurrentPosition();
      String progressLog = "setProgress: \tcurrentPosition\t" + position;
      if (needSyncProgress) {
        // E.g. with seekPosition 60000 and the player still reporting 58000, 60000 is drawn, once
        // only.
        position = position < seekPosition ? seekPosition : position;
        needSyncProgress = false;
      }
      refreshProgress(position, (int) playerControl.getDuration());
    }
    return 0;
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_video_standard;
  }

  @Override
  public float getBottomContainerHeight() {
    return getResources().getDimension(R.dimen.noxplayer_bottom_controller_height);
  }

  public ImageView getIvVideoThumb() {
    return thumbView;
  }

  public final boolean shouldShowPlayBtn() {
    return this.playIconShowType == 1
        || this.playIconShowType == 3;
  }

  public boolean isSimpleLayout() {
    return false;
  }

  public final void updateOrientation() {
    Activity activity = DefaultOptions.getActivity(getContext());
    if (activity == null) {
      return;
    }
    int currentOrientation = activity.getRequestedOrientation();
    // Runs only when the requested orientation changed; other orientations are recorded without
    // changing padding.
    if (currentOrientation == lastOrientation) {
      return;
    }
    if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == currentOrientation) {//竖屏
      updateDialogOrientation(currentOrientation);
      // Portrait removes the notch inset but keeps controllerPadding on the bottom bar's left.
      applyNoPadding();
    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
      updateDialogOrientation(currentOrientation);
      // Landscape pads the left side; reverse landscape pads the right.
      applyLeftNotchPadding();
    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {//反向横屏
      updateDialogOrientation(currentOrientation);
      applyRightNotchPadding();
    }
    lastOrientation = currentOrientation;
  }

  public final void updateDialogOrientation(int orientation) {
    if (volumeDialog != null) {
      volumeDialog.setSide(orientation);
    }

    if (brightnessDialog != null) {
      brightnessDialog.setSide(orientation);
    }
  }

  public void applyLeftNotchPadding() {
    topContainer.setPadding(sidePadding, 0, 0, 0);
    bottomContainer.setPadding(sidePadding, 0, 0, 0);
    bottomProgress.setPadding(sidePadding, 0, 0, 0);
  }

  public void applyRightNotchPadding() {
    topContainer.setPadding(0, 0, sidePadding, 0);
    bottomContainer.setPadding(0, 0, sidePadding, 0);
    bottomProgress.setPadding(0, 0, sidePadding, 0);
  }

  public void applyNoPadding() {
    topContainer.setPadding(0, 0, 0, 0);
    bottomContainer.setPadding(controllerPadding, 0, 0, 0);
    bottomProgress.setPadding(0, 0, 0, 0);
  }

  public void toggleLock() {
    // Passes the current lock state, so setLockState flips it.
    setLockState(controlsLocked);
  }

  public void hideControlsAnimated() {
    setViewVisibility(topContainer, GONE);
    startViewAnimation(topContainer, fadeOutAnim);
    setViewVisibility(bottomContainer, GONE);
    startViewAnimation(bottomContainer, fadeOutAnim);
    if (shouldShowPlayBtn() && playStateBtn.isNotLoading()) {
      setViewVisibility(playStateBtn, GONE);
      startViewAnimation(playStateBtn, fadeOutAnim);
    }
  }

  public void setInTinyScreen(boolean inTinyScreen) {
    this.isInTinyScreen = inTinyScreen;
  }

  public void setPlayBtnSelect(boolean select) {
    playStateBtn.setPlayBtnSelect(select);
    playBtn.setSelected(select);
  }

  public void setPlayButtonState(boolean select) {
    // Ignored in states 6001 and 6002, so clicks or playback there leave the buttons unchanged.
    if (playState != 6002 && playState != 6001) {
      setPlayBtnSelect(select);
    }
  }

  public void setSmallWindow(boolean isSmallWindow) {
    // The flag is set first so the hide calls below pass the small-window checks and
    // bottomProgress stays visible.
    this.isSmallWindow = isSmallWindow;
    if (this.isSmallWindow) {
      // Clearing controlsShown lets the next showControllerDelayed run its show path.
      controlsShown = false;
      setViewsVisibility(GONE, bottomContainer, topContainer, playStateBtn, lockBtn);
      setViewVisibility(bottomProgress, VISIBLE);
    } else if (isNormalWindow()) {
      setViewVisibility(playStateBtn, VISIBLE);
    }
  }

  public void setTitle(String title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void setListener(OnBackIconClickListener listener) {
    this.backIconListener = listener;
  }

  public interface OnBackIconClickListener {
    void onBackIconClicked(View view);
  }
}
