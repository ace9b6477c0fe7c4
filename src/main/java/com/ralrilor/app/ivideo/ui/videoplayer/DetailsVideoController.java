/*
 * Drives the video-detail player overlay: initView looks up the normal and full-screen top and
 * bottom bars, a side list and the next-video cover, and the host registers listeners that onClick
 * forwards button taps to. Three progress bars (seekBar, bottomProgress, fullScreenSeekBar) and
 * the time labels are kept in step by refreshProgress, which updatePlayProgress feeds from the
 * player. Player-state changes swap the visible bar pair, set the scale type and reposition the
 * next-video cover through adjustNextCover. One side list serves both speed and definition
 * picking: showRightPanel attaches one of two adapters, and setDefinitionStrUrlList must fill the
 * definition options first. Fields found in initView are used elsewhere without null checks, so
 * initView has to run before the other methods.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;


import app.download.task.Analytics;
import app.videodetail.player.ControllerAnimationListener;
import app.videodetail.player.adapter.PlaySpeedAdapter;
import app.videodetail.player.adapter.SelectOptionAdapter;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;
import com.ralrilor.common.videoplayer.ui.FloatingStandardVideoController;
import com.ralrilor.common.videoplayer.weidget.PlayerStateBtn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import player.control.FullScreenControl;

/**
 * 功能：视频播放详情页播放控制器
 */
public class DetailsVideoController extends FloatingStandardVideoController<DefinitionVideoView> {
    public static final String TAG = DetailsVideoController.class.getSimpleName();

    /**
     * 视频播放时用到的一些投影控制视图
     */
    public View topNormalScreenContainer, topFullScreenContainer, bottomNormalContainer, bottomFullScreenContainer, ivNormalShrink, ivNormalDownload, ivActionNormalMore;
    public View ivFullScreenShare, ivFullScreenCollect, ivFullScreenDownload;
    /**
     * Full-screen twin of the inherited seekBar; refreshProgress writes the same position value
     * into both bars, computed against seekBar.getMax(), so the two only agree when their maxima
     * are equal.
     */
    public SeekBar fullScreenSeekBar;
    public ImageView ivFullScreenPlay;
    /**
     * tvPlayTime shows current and total time together in full screen; tvPlaySpeed and
     * tvPlayResolution open the side panel for speed or definition.
     */
    public TextView tvPlayTime, tvPlaySpeed, tvPlayResolution;
    /**
     * 有两种功能共用此容器，1：选择播放速度、2：选择画质
     */
    public View rightContainer;
    /**
     * Its adapter and item-click listener are replaced on every showRightPanel call.
     */
    public ListView rightItemList;
    /**
     * playNextCover's visibility gates showControllerDefault; autoPlayCoverThumb and delayTimeView
     * get their left margins from adjustNextCover.
     */
    public View playNextCover, autoPlayCoverThumb, delayTimeView;
    // 连续出错计数，达到 4 次时通知更换播放地址
    public int retryCount;
    public ShrinkClickListener shrinkClickListener;
    //横放时右侧适配，用于清晰度显示、选择
    public SelectOptionAdapter definitionAdapter;
    /**
     * Built in initView with the four speeds from getSpeed.
     */
    public PlaySpeedAdapter speedAdapter;
    /**
     * Copy of the last map given to setDefinitionStrUrlList; its keys become the definition
     * options.
     */
    public Map<String, String> definitionStrMap;
    public MoreClickListener moreClickListener;
    public DownloadClickListener downloadClickListener;
    public ShareClickListener shareClickListener;
    public CollectClickListener collectClickListener;
    public NeedReplaceUrlListener needReplaceUrlListener;
    public int currentNextTimeForNext;

    public DetailsVideoController(Context context) {
        super(context);
    }

    public DetailsVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * @param isSpeed 横屏模式下展示的播放速度、画质的选择（共同占用同一个位置，因此显示的时候可能是两者中某一个）
     */
    public final void showRightPanel(boolean isSpeed) {
        // The regular controls are hidden before the panel slides in.
        hideControls();
        // Clearing any running animation, such as the fade started by onSingleTapConfirmed, lets
        // the slide-in start cleanly.
        rightContainer.clearAnimation();
        rightContainer.setVisibility(VISIBLE);
        if (isSpeed) {
            // The highlighted entry is read from the player on each open, so it matches the speed
            // even if it was changed elsewhere.
            speedAdapter.selectedSpeed = playerControl.getSpeed();
            rightItemList.setAdapter(speedAdapter);
        } else {
            // Definition options must already be loaded through setDefinitionStrUrlList; onClick
            // does this just before calling with false.
            definitionAdapter.selectedOption = ((DefinitionVideoView) playerControl).getCurrentDefinition();
            rightItemList.setAdapter(definitionAdapter);
        }
        // Slides in from one full panel width to the right (1.0 of its own width) to its resting
        // place over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        rightContainer.setAnimation(animation);
        animation.start();
        // The listener decides by the adapter currently attached, not by isSpeed.
        rightItemList.setOnItemClickListener((parent, view, position, id) -> {
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof PlaySpeedAdapter) {
                PlaySpeedAdapter speedAdapter = (PlaySpeedAdapter) adapter;
                // The highlight moves only when setSpeed reports success; a refused speed leaves
                // the old selection.
                if (((DefinitionVideoView) playerControl).setSpeed(speedAdapter.speeds.get(position))) {
                    speedAdapter.selectedSpeed = speedAdapter.speeds.get(position).value;
                    speedAdapter.notifyDataSetChanged();
                }
            } else if (adapter instanceof SelectOptionAdapter) {
                SelectOptionAdapter selectOptionAdapter = (SelectOptionAdapter) adapter;
                // The highlight is updated before the switch, and the switch result is not
                // checked.
                selectOptionAdapter.selectedOption = selectOptionAdapter.options.get(position);
                selectOptionAdapter.notifyDataSetChanged();
                ((DefinitionVideoView) playerControl).switchDefinition(selectOptionAdapter.options.get(position));
            }
        });
    }

    private List<PlaySpeed> getSpeed() {
        // The panel lists the speeds in this insertion order.
        List<PlaySpeed> speeds = new ArrayList<>();
        speeds.add(PlaySpeed.DOUBLE_SPEED);
        speeds.add(PlaySpeed.ONE_AND_HALF_SPEED);
        speeds.add(PlaySpeed.NORMAL_SPEED);
        speeds.add(PlaySpeed.THREE_QUARTERS_SPEED);
        return speeds;
    }

    @Override
    public void showControllerDefault() {
        // The controls are only brought up when the next cover is not visible, which avoids
        // restarting the hide timer under it.
        if (playNextCover.getVisibility() != VISIBLE) {
            showControllerDelayed(showDelay);
        }
    }

    /**
     * 设置屏幕模式（横竖屏）
     */
    @Override
    public void onScreenModeChanged(int screenMode) {
        // The two bar pairs get opposite visibilities, read from isFullScreen after super has
        // handled the new mode.
        super.onScreenModeChanged(screenMode);
        setViewsVisibility(isFullScreen() ? VISIBLE : GONE, bottomFullScreenContainer, topFullScreenContainer);
        setViewsVisibility(isFullScreen() ? GONE : VISIBLE, bottomNormalContainer, topNormalScreenContainer);
    }

    public void reset() {
        // Puts the overlay back to an empty look: play state 6001, zero progress and times, no
        // thumbnail.
        setPlayState(6001);
        // Duration 0 here also disables both seek bars.
        refreshProgress(0, 0);
        // Clearing needSyncProgress stops updatePlayProgress from showing an old seek position
        // afterwards.
        needSyncProgress = false;
        bottomProgress.setProgress(0);
        seekBar.setProgress(0);
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
        thumbView.setImageDrawable(null);
    }

    /**
     * 显示的时长
     */
    @Override
    public void refreshProgress(long currentPosition, long duration) {
        // Clamps the position so the bar never passes its end; with duration 0 any position
        // becomes 0.
        if (currentPosition >= duration) {
            currentPosition = duration;
        }
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setEnabled(true);
                fullScreenSeekBar.setEnabled(true);
                // Example: position 30000 of 120000 with a max of 1000 gives 250; the double math
                // avoids long truncation to 0.
                int pos = (int) (currentPosition * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
                bottomProgress.setProgress(pos);
                fullScreenSeekBar.setProgress(pos);
            } else {
                // An unknown or zero duration disables seeking and leaves the bars' progress as it
                // was.
                seekBar.setEnabled(false);
                fullScreenSeekBar.setEnabled(false);
            }
            int percent = playerControl.getBufferedPercentage();
            if (percent >= 95) { //解决缓冲进度不能100%问题
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
                fullScreenSeekBar.setSecondaryProgress(fullScreenSeekBar.getMax());
            } else {
                // Scales 0–94 percent by 10, e.g. 40 gives 400, which fills the same share of a
                // bar only when its max is 1000.
                int progress = percent * 10;
                seekBar.setSecondaryProgress(progress);
                bottomProgress.setSecondaryProgress(progress);
                fullScreenSeekBar.setSecondaryProgress(progress);
            }
        }

        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));
        // The trailing slash makes currentTimeView and totalTimeView read as current/total side by
        // side.
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(currentPosition) + "/");

        if (tvPlayTime != null)
            tvPlayTime.setText(formatTime(currentPosition) + "/" + formatTime(duration));
    }

    /**
     * 根据视频宽高比与是否全屏，调整自动连播封面和倒计时控件的左边距
     */
    public final void adjustNextCover(boolean isFullScreen) {
        int[] videoSize = playerControl.getVideoSize();
        boolean isHorizontalVideo;
        // A zero width or height, as before the size is known, counts as landscape.
        if (videoSize[0] != 0 && videoSize[1] != 0) {
            // Example: 1920x1080 gives 1.78, landscape; a square video gives exactly 1 and counts
            // as portrait.
            isHorizontalVideo = (videoSize[0] * 1.0f / videoSize[1]) > 1f;
        } else {//默认横屏
            isHorizontalVideo = true;
        }
        if (autoPlayCoverThumb != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) autoPlayCoverThumb.getLayoutParams();
            if (layoutParams != null) {
                float spaceWidth;
                // Only full-screen landscape video gets the wide margin; every other case uses
                // base20dp.
                if (!isFullScreen || !isHorizontalVideo) {
                    spaceWidth = getResources().getDimension(R.dimen.base20dp);
                } else {
                    // A quarter of the screen width left after two base150dp blocks, e.g. (2400 -
                    // 2*450) / 4 = 375 px; the int cast below drops any fraction.
                    spaceWidth = (ScreenUtils.getScreenWidth() - Utils.getApp().getResources().getDimension(R.dimen.base150dp) * 2) / 4f;
                }
                layoutParams.leftMargin = (int) spaceWidth;
                autoPlayCoverThumb.setLayoutParams(layoutParams);
            }
        }
        if (delayTimeView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) delayTimeView.getLayoutParams();
            if (layoutParams != null) {
                float spaceWidth;
                // Same margin rule as the cover thumbnail, so both views stay aligned.
                if (!isFullScreen || !isHorizontalVideo) {
                    spaceWidth = getResources().getDimension(R.dimen.base20dp);
                } else {
                    spaceWidth = (ScreenUtils.getScreenWidth() - Utils.getApp().getResources().getDimension(R.dimen.base150dp) * 2) / 4f;
                }
                layoutParams.leftMargin = (int) spaceWidth;
                new StringBuilder("adjustNextCover: \tleftMargin\t").append(layoutParams.leftMargin)
                        .append("\tScreenUtils.getAppScreenHeight()\t").append(ScreenUtils.getAppScreenHeight())
                        .toString();
                delayTimeView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void initView() {
        // super.initView runs first so inherited views such as the thumbnail exist before they are
        // used here.
        super.initView();
        // Created here, so setDefinitionStrUrlList only works after initView.
        definitionStrMap = new HashMap<>();
        ImageView thumb = getIvVideoThumb();
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topNormalScreenContainer = findViewById(R.id.top_normal_screen_container);
        topFullScreenContainer = findViewById(R.id.top_full_screen_container);
        bottomNormalContainer = findViewById(R.id.bottom_normal_container);
        bottomFullScreenContainer = findViewById(R.id.bottom_fullscreen_container);
        ivNormalShrink = findViewById(R.id.iv_video_normal_shrink);
        ivNormalDownload = findViewById(R.id.iv_video_normal_download);
        ivActionNormalMore = findViewById(R.id.iv_action_normal_more);
        ivFullScreenShare = findViewById(R.id.iv_video_fullscreen_share);
        ivFullScreenCollect = findViewById(R.id.iv_video_fullscreen_collect);
        ivFullScreenDownload = findViewById(R.id.iv_video_fullscreen_download);
        fullScreenSeekBar = findViewById(R.id.sb_video_fullscreen_seekBar);
        ivFullScreenPlay = findViewById(R.id.iv_video_fullscreen_play);
        tvPlayTime = findViewById(R.id.tv_fullscreen_play_time);
        tvPlaySpeed = findViewById(R.id.tv_fullscreen_play_speed);
        tvPlayResolution = findViewById(R.id.tv_fullscreen_play_resolution);

        rightContainer = findViewById(R.id.right_container);
        rightItemList = findViewById(R.id.list_right_item);

        playNextCover = findViewById(R.id.play_next_cover);
        autoPlayCoverThumb = findViewById(R.id.iv_autoplay_cover_thumb);
        delayTimeView = findViewById(R.id.tv_delay_time);

        // This controller handles the full-screen seek bar and every button listed, through
        // onProgressChanged and onClick.
        fullScreenSeekBar.setOnSeekBarChangeListener(this);
        ivNormalShrink.setOnClickListener(this);
        ivNormalDownload.setOnClickListener(this);
        ivFullScreenDownload.setOnClickListener(this);
        ivActionNormalMore.setOnClickListener(this);
        ivFullScreenShare.setOnClickListener(this);
        ivFullScreenCollect.setOnClickListener(this);
        ivFullScreenPlay.setOnClickListener(this);
        tvPlaySpeed.setOnClickListener(this);
        tvPlayResolution.setOnClickListener(this);
        speedAdapter = new PlaySpeedAdapter(getSpeed(), getContext());
        // Starts with null options; setDefinitionStrUrlList creates the list on first use.
        definitionAdapter = new SelectOptionAdapter(null, getContext());
        currentNextTimeForNext = 0;
        // 已有清晰度时直接显示
        if (playerControl != null && !TextUtils.isEmpty(((DefinitionVideoView) playerControl).getCurrentDefinition())) {
            tvPlayResolution.setText(((DefinitionVideoView) playerControl).getCurrentDefinition());
        }

    }

    /**
     * hideControls() 方法用于隐藏播放器控制器View，这里完全复用父类实现
     */
    @Override
    public void hideControls() {
        super.hideControls();
    }

    @Override
    public float getBottomContainerHeight() {
        // Full screen uses the base76dp bottom bar height; otherwise the base class value.
        return isFullScreen() ? getResources().getDimension(R.dimen.base76dp) : super.getBottomContainerHeight();
    }

    @Override
    public boolean isSimpleLayout() {
        return true;
    }

    //视频正常、全屏切换需要用监听，隐藏、显示是可见的
    public View getIvFullScreenCollect() {
        return ivFullScreenCollect;
    }

    public View getIvFullScreenDownload() {
        return ivFullScreenDownload;
    }

    public View getIvNormalDownload() {
        return ivNormalDownload;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_detail;
    }

    public View getPlayButton() {
        return playBtn;
    }

    public PlayerStateBtn getPlayStateButton() {
        return playStateBtn;
    }

    /**
     * 这个dispatchTouchEvent是多余，交给父类去做
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int updatePlayProgress() {
        // No refresh with no player, while the user drags, while locked or while busy; 0 is
        // returned in every case.
        if (playerControl == null || isSeeking) {
            return 0;
        }
        if (isLocked) {
            return 0;
        }
        if (isBusy) {
            return 0;
        }

        // playerControl must implement FullScreenControl for this cast.
        long position = ((FullScreenControl) playerControl).getCurrentPosition();
        if (needSyncProgress) {
            // 拖动结束后，播放位置尚未追上拖动位置时，以拖动位置显示
            position = position < seekPosition && seekPosition < totalDuration ? seekPosition : position;
            // Cleared after one use, so later ticks show the player's real position.
            needSyncProgress = false;
        }
        new StringBuilder("setProgress: \tcurrentPosition\t").append(formatTime(position))
                .append("\tslideEndPos\t").append(formatTime(seekPosition))
                .append("\tisSlideRightNow\t").append(needSyncProgress)
                .toString();
        refreshProgress(position, (int) (((FullScreenControl) playerControl).getDuration()));

        // The base update runs after this refresh; its return value is ignored.
        super.updatePlayProgress();
        return 0;
    }

    @Override
    public void onClick(View v) {
        // super handles taps on inherited views first; the switch acts only on this class's ids.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_video_fullscreen_play: {
                //对于全屏开始暂停要去主动更新状态
                setPlayButtonState(!playStateBtn.getPlayBtnSelect());
                // The button look is flipped from the state button's current selection before
                // playback is toggled.
                togglePlayback();
                break;
            }
            case R.id.iv_video_normal_shrink: {
                if (shrinkClickListener != null) {
                    shrinkClickListener.onShrinkClick(v);
                }
                break;
            }
            case R.id.iv_video_normal_download:
            case R.id.iv_video_fullscreen_download: {
                if (downloadClickListener != null) {
                    downloadClickListener.onDownloadClick(v);
                }
                break;
            }
            case R.id.iv_video_fullscreen_share: {
                if (shareClickListener != null) {
                    shareClickListener.onShareClick(v);
                }
                break;
            }
            case R.id.iv_video_fullscreen_collect: {
                if (collectClickListener != null) {
                    collectClickListener.onCollectClick(v);
                }
                break;
            }
            case R.id.tv_fullscreen_play_speed: {
                showRightPanel(true);
                Analytics.logEvent(Utils.getApp(), "click_full_screen_speed");
                break;
            }
            case R.id.tv_fullscreen_play_resolution: {
                LinkedHashMap<String, String> strMap = ((DefinitionVideoView) playerControl).getDefinitionStrMap();
                // The panel opens only with at least two definitions, yet the analytics event is
                // logged either way.
                if (strMap != null && strMap.size() > 1) {
                    // Options are reloaded from the player on each open so the list matches its
                    // current map.
                    setDefinitionStrUrlList(strMap);
                    showRightPanel(false);
                }
                Analytics.logEvent(Utils.getApp(), "click_full_screen_definition");
                break;
            }
            case R.id.iv_action_normal_more: {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(v);
                }
                break;
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // An open side panel fades out over 200 ms, with ControllerAnimationListener receiving the
        // animation callbacks.
        if (rightContainer.getVisibility() == VISIBLE) {
            rightContainer.clearAnimation();
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0);
            animation.setDuration(200);
            rightContainer.setAnimation(animation);
            animation.setAnimationListener(new ControllerAnimationListener(this));
            animation.start();
        }
        // A tap hides the controls while they are showing; otherwise it shows them through
        // showControllerDefault.
        if (controlsShown) {
            hideControls();
        } else {
            showControllerDefault();
        }
        // Returning true consumes the tap.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by refreshProgress are ignored; only user drags preview a time.
        if (!fromUser) return;
        long duration = playerControl.getDuration();
        // Maps progress into the player's duration units against seekBar's max for either bar,
        // e.g. 250 of 1000 on 120000 gives 30000; multiplying first in long keeps precision.
        long newPosition = progress * duration / this.seekBar.getMax();
        if (currentTimeView != null)
            currentTimeView.setText(formatTime((int) newPosition));
        if (tvPlayTime != null)
            tvPlayTime.setText(formatTime((int) newPosition) + "/" + formatTime(duration));
    }

    /**
     * 更新清晰度列表，按从大到小排序
     *
     * @param definitionStrMap 清晰度与对应url
     */
    public void setDefinitionStrUrlList(LinkedHashMap<String, String> definitionStrMap) {
        // The stored map's contents are replaced; the map object itself is kept.
        this.definitionStrMap.clear();
        this.definitionStrMap.putAll(definitionStrMap);
        // The caller's LinkedHashMap order is lost in this HashMap copy; the sort below sets the
        // order shown.
        Set<String> keys = this.definitionStrMap.keySet();
        List<String> definitionStr = new ArrayList<>(keys);
        // Two keys both ending in P, or both in K, compare by number, larger first; when only one
        // ends in P, that one goes after the other. E.g. 720P, 4K, 1080P becomes 4K, 1080P, 720P.
        // A non-numeric prefix makes Integer.parseInt throw NumberFormatException.
        Collections.sort(definitionStr, (o1, o2) -> {
            if ((o1.endsWith("P") && o2.endsWith("P")) || (o1.endsWith("K") && o2.endsWith("K"))) {
                return -Integer.compare(Integer.parseInt(o1.substring(0, o1.length() - 1)), Integer.parseInt(o2.substring(0, o2.length() - 1)));
            } else {
                return o1.endsWith("P") ? 1 : -1;
            }
        });
        // The list is created once and then cleared and refilled on later calls.
        if (definitionAdapter.options == null) {
            definitionAdapter.options = new ArrayList<>();
        }
        definitionAdapter.options.clear();
        definitionAdapter.options.addAll(definitionStr);
    }

    @Override
    public void setPlayerState(int playerState) {
        // Dialogs are hidden only on a real state change; repeating the same state leaves them up.
        if (playerState != currentPlayerState) {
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
        super.setPlayerState(playerState);
        if (playerState == 7002) {
            // 全屏
            playerControl.setScaleType(1001);
            Analytics.logEvent(getContext(), "player_video_full_screen");
            setViewsVisibility(VISIBLE, topFullScreenContainer, bottomFullScreenContainer);
            setViewsVisibility(GONE, topNormalScreenContainer, bottomNormalContainer);
            // Only this state gets the wide next-cover spacing.
            adjustNextCover(true);
        } else {
            if (playerState == 7001) {
                // 普通（非全屏）
                setViewsVisibility(GONE, topFullScreenContainer, bottomFullScreenContainer);
                setViewsVisibility(VISIBLE, topNormalScreenContainer, bottomNormalContainer);
                adjustNextCover(false);
            }
            playerControl.setScaleType(1007);
            // Any state other than 7002 closes an open side panel without animation.
            if (rightContainer.getVisibility() == VISIBLE) {
                rightContainer.setVisibility(GONE);
            }
        }
        // The back button is made visible whatever the state.
        setViewsVisibility(VISIBLE, backBtn);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        String info = "setPlayState: \tPlayState\t" + playState;
        if (playState == 6006) {
            setViewsVisibility(VISIBLE, backBtn);
        }
        // The label shows the player's current definition, or turns INVISIBLE, keeping its space,
        // when there is none.
        if (playerControl != null && !TextUtils.isEmpty(((DefinitionVideoView) playerControl).getCurrentDefinition())) {
            tvPlayResolution.setVisibility(VISIBLE);
            tvPlayResolution.setText(((DefinitionVideoView) playerControl).getCurrentDefinition());
        } else {
            tvPlayResolution.setVisibility(INVISIBLE);
        }
        // Example: four 6009 states in a row reach 4 and fire the listener; a 6004 in between
        // starts the count over. Other states leave the count unchanged.
        if (playState == 6009) {
            retryCount += 1;
        } else if (playState == 6004 || playState == 6005
                || playState == 6006) {
            retryCount = 0;
        }
        if (retryCount >= 4) {
            if (needReplaceUrlListener != null) {
                // The count is reset before the callback, so states raised during it count from
                // zero.
                retryCount = 0;
                needReplaceUrlListener.onNeedReplaceUrl();
            }
        }
    }

    /**
     * 设置视频标题
     */
    public void setVideoInfo(VideoInfo videoInfo) {
        // An empty or null title keeps the current one; videoInfo itself must not be null.
        if (!TextUtils.isEmpty(videoInfo.title)) {
            setTitle(videoInfo.title);
        }
    }

    public void setCollectListener(CollectClickListener collectListener) {
        this.collectClickListener = collectListener;
    }

    public void setDownloadClickListener(DownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void setShrinkClickListener(ShrinkClickListener listener) {
        this.shrinkClickListener = listener;
    }

    @Override
    public void setSmallWindow(boolean isSmallWindow) {
        super.setSmallWindow(isSmallWindow);
        if (isSmallWindow) {
            // Marking controls hidden means the next tap in onSingleTapConfirmed shows them
            // instead of hiding them.
            controlsShown = false;
        }
    }

    public void setMoreClickListener(MoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setNeedReplaceUrlListener(NeedReplaceUrlListener needReplaceUrlListener) {
        this.needReplaceUrlListener = needReplaceUrlListener;
    }

    @Override
    public void setPlayBtnSelect(boolean select) {
        super.setPlayBtnSelect(select);
        // Keeps the full-screen play button's selected state in step with the base button.
        if (ivFullScreenPlay != null) {
            ivFullScreenPlay.setSelected(select);
        }
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Host callbacks for the overlay buttons; onClick passes the tapped view and skips the call
     * when no listener is set.
     */
    public interface ShrinkClickListener {
        void onShrinkClick(View view);
    }

    public interface DownloadClickListener {
        void onDownloadClick(View view);
    }

    public interface ShareClickListener {
        void onShareClick(View view);
    }

    public interface CollectClickListener {
        void onCollectClick(View view);
    }

    public interface MoreClickListener {
        void onMoreClick(View view);
    }

    /**
     * Called from setPlayState once four 6009 states have been counted.
     */
    public interface NeedReplaceUrlListener {
        void onNeedReplaceUrl();
    }
}
