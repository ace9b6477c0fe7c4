/*
 * Hosts a video detail panel that plays one video on top and lists related videos in a two-column
 * grid below it. playVideo is the entry point: it resets the panel for a new page URL, then calls
 * loadAndPlay, which plays any finished local copy and also asks DataLoader to parse playable
 * formats, and loadFeed, which pages related videos into the adapter by cursor. Every network Call
 * is kept in requests, so cancelRequests can cancel them all, and requestCancelled makes late
 * parse callbacks do nothing. Player state codes drive the play icon and a countdown that
 * auto-plays the first related item. The panel moves between an expanded and a small layout
 * through lineLayout, and host callbacks for resume, pause, snackbars and back presses shift
 * playback and margins to match.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import app.data.loader.DataLoader;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;
import com.ralrilor.app.ivideo.ui.videodetail.adapter.VideoDetailAdapter;
import com.ralrilor.app.ivideo.ui.videoplayer.DefinitionVideoView;
import com.ralrilor.app.ivideo.ui.videoplayer.DetailsVideoController;
import com.ralrilor.app.ivideo.widget.SwitchDelayLoading;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;
import com.ralrilor.common.videoplayer.ui.VideoView;
import app.cache.config.DownloadConfig;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.player.decor.GridSpacingDecoration;
import app.player.helper.VideoPlayHelper;
import app.videodetail.listener.DetailLayoutListener;
import app.videodetail.listener.NextPlayCountdownSubscriber;
import app.videodetail.listener.VideoSizeListener;
import app.dialog.CustomDialog;
import app.dialog.SpeedMenuDialog;
import app.videodetail.player.PlayCompleteCallback;
import app.videodetail.player.permission.FloatPermissionManager;
import app.media.util.FloatingVideoManager;
import app.media.util.VideoRepository;
import app.media.util.PictureLoader;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import retrofit2.Call;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the controller's click callbacks and the adapter's load-more callback itself, so each
 * one is wired to this instance in the constructor.
 */
public class VideoDetailView extends FrameLayout implements OnLoadMoreListener,
        View.OnClickListener,
        PlayCompleteCallback,
        DetailsVideoController.NeedReplaceUrlListener,
        DetailsVideoController.CollectClickListener,
        DetailsVideoController.DownloadClickListener,
        DetailsVideoController.MoreClickListener,
        DetailsVideoController.ShareClickListener,
        DetailsVideoController.ShrinkClickListener{

    /**
     * Source channel name and id from the last playVideo call; they are passed to the adapter and
     * reused when auto-play starts the next item.
     */
    public String channel;
    public String channelId;
    public long videoId;
    /**
     * Playback position saved by setHidden and pauseToSmallWindow, and reset to 0 when a different
     * video starts.
     */
    public long currentPosition;
    /**
     * Paging cursor for the related feed: emptied when a feed reload clears the list, and replaced
     * only when a response carries a non-empty maxCursor.
     */
    public String cursor = "";
    /**
     * Feed type code returned by the related-video API; playVideo clears it and loadFeed stores
     * each non-empty value for the next page request.
     */
    public String typeCode = "";
    public VideoInfo videoInfo;
    public VideoPlayHelper helper;
    /**
     * Lifecycle marker with the values "stateInit", "stateClose", "stateResetDataNotAfterClose"
     * and "stateResetDataAfterClose"; the close button and playVideo move it between them.
     */
    public String state;
    /**
     * Set by cancelRequests and cleared just before a new parse request; the parse callbacks check
     * it and return early, so a response that arrives late does not touch the views.
     */
    public boolean requestCancelled;
    /**
     * True only after pausePlayback actually paused a running player, so onHostResumed resumes
     * only playback that the host paused.
     */
    public boolean pausedByHost;
    public Observer observer;
    public OnScrollYChangeListener scrollListener;

    public boolean snackbarShown;
    public String videoPlayUrl;
    /**
     * Every Call from loadAndPlay and loadFeed is added here so cancelRequests can cancel them
     * together.
     */
    public List<Call> requests;
    public ArrayList<VideoItem> items = new ArrayList<>();
    public boolean pendingResume = false;
    public DefinitionVideoView playerView;
    public TextView titleView;
    public TextView authorView;
    public RecyclerView recyclerView;
    public VideoDetailAdapter adapter;
    public VideoDetailHeaderView headerView;
    public ImageView playButton;
    public LinearLayout noSearchLayout;
    public FrameLayout progressLayout;
    public SwitchDelayLoading delayLoading;
    public TextView autoPlayTitle;
    public TextView autoPlayHotCount;
    public DetailsVideoController controller;
    public View playNextCover;
    public TextView delayTimeView;
    public ImageView closeButton;
    public TextView autoPlayCancel;
    public ImageView autoPlayThumb;
    /**
     * The running auto-play countdown; any older countdown is disposed before a new one is started
     * or when the cover is reset.
     */
    public DisposableSubscriber<Long> countdownDisposable;
    public TextView autoPlayPlayNow;
    public VideoDetailLineLayout lineLayout;
    /**
     * Set true when a parse begins, and set false again only once a successful parse result has
     * been applied.
     */
    public boolean parsing;
    /**
     * Size last given by onMeasure, passed on to lineLayout in onLayout.
     */
    public int measuredWidth, measuredHeight;
    public boolean autoPlayPending;

    public VideoDetailView(Context context) {
        this(context, null);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity at the end, so this view must be inflated or created with an
     * Activity context, or the constructor throws ClassCastException.
     */
    public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and added below with MATCH_PARENT width and
        // WRAP_CONTENT height, so the line layout decides its own height.
        lineLayout = (VideoDetailLineLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_detail_video, this, false);
        playerView = lineLayout.findViewById(R.id.video_player_view_detail_video);
        recyclerView = lineLayout.findViewById(R.id.rv_view_detail_video);
        titleView = lineLayout.findViewById(R.id.tv_video_detail_title);
        authorView = lineLayout.findViewById(R.id.tv_video_detail_author);
        playButton = lineLayout.findViewById(R.id.iv_video_play_play);
        delayLoading = lineLayout.findViewById(R.id.switch_delay_loading);
        closeButton = lineLayout.findViewById(R.id.iv_video_play_close);
        progressLayout = lineLayout.findViewById(R.id.fl_video_detail_prb);
        noSearchLayout = lineLayout.findViewById(R.id.ll_all_no_search);
        noSearchLayout.setVisibility(GONE);
        controller = new DetailsVideoController(getContext());
        controller.setIsGestureEnabled(true);
        controller.setEnableOrientation(false);
        controller.setPlayIconShowType(2);
        playerView.setVideoController(controller);
        // The auto-play cover and its buttons belong to the controller's layout, not to
        // lineLayout, so they are looked up on the controller.
        playNextCover = controller.findViewById(R.id.play_next_cover);
        autoPlayThumb = controller.findViewById(R.id.iv_autoplay_cover_thumb);
        autoPlayTitle = controller.findViewById(R.id.tv_autoplay_cover_title);
        autoPlayHotCount = controller.findViewById(R.id.tv_autoplay_cover_hot_count);
        ImageView autoPlayHot = controller.findViewById(R.id.iv_autoplay_cover_hot);
        autoPlayCancel = controller.findViewById(R.id.tv_autoplay_cover_cancel);
        autoPlayPlayNow = controller.findViewById(R.id.tv_autoplay_cover_play_now);
        delayTimeView = controller.findViewById(R.id.tv_delay_time);

        playerView.setDetailMode(true);

        controller.setNeedReplaceUrlListener(this);
        controller.setCollectListener(this);
        controller.setDownloadClickListener(this);
        controller.setMoreClickListener(this);
        controller.setShareClickListener(this);
        controller.setShrinkClickListener(this);

        delayLoading.setOnClickListener(this);
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        autoPlayCancel.setOnClickListener(this);
        autoPlayPlayNow.setOnClickListener(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(lineLayout, layoutParams);

        // Video size events go to VideoSizeListener, which gets this view as its target.
        playerView.setPlayerEventListener(new VideoSizeListener(this));

        this.state = "stateInit";
        helper = new VideoPlayHelper();
        requests = new ArrayList<Call>();
        // Two spans per row; span index caching saves the lookup from recomputing span positions
        // on every layout pass.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));
        // The adapter starts on the items list, and load-more is kept off until the adapter's
        // load-more module is told otherwise.
        adapter = new VideoDetailAdapter(getContext(), 1);
        adapter.setNewData(items);
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
        // The header holds the video details and gets a reference back to this view; it is added
        // at position 0, above the related grid.
        headerView = (VideoDetailHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.item_video_detail_header, recyclerView, false);
        headerView.bindVideoDetailView(this);
        adapter.setHeaderView(headerView, 0, LinearLayout.VERTICAL);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        // State changes from the player itself pass dueToHost as false, which is what lets the
        // auto-play branch in handlePlayState run.
        playerView.setVideoStateChangeListener(state -> VideoDetailView.this.handlePlayState(state, false));

        lineLayout.setObserver(new DetailLayoutListener(this));
        // Registers the host Activity with the floating-window permission manager; release clears
        // that reference again.
        FloatPermissionManager.getInstance().attach((Activity) context);
    }

    /**
     * set a new window size
     *
     * @param start     start height
     * @param toHeight    end height
     * @param animation if need animation
     */
    public static void animateLineLayout(VideoDetailView view, final int start, final int toHeight, final boolean animation) {
        // In the normal layout the height is set at once with start ignored; in fullscreen a 200
        // ms linear animation sends each frame's value, such as 300, 350 up to 500 for start 300
        // and toHeight 500, with the final height also passed each time.
        if (!view.lineLayout.isFullscreen()) {
            view.lineLayout.setVideoHeight(toHeight, toHeight, animation);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start, toHeight).setDuration(200);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(valueAnimator1 -> view.lineLayout.setVideoHeight((int) valueAnimator1.getAnimatedValue(), toHeight, animation));
            valueAnimator.start();
        }
    }

    /**
     * Builds the resolution-to-URL map for the definition switcher, skipping any format whose
     * resolution is exactly "1080p" or "1080P". LinkedHashMap keeps the response order, and a
     * repeated resolution keeps its first position but takes the later URL. For formats 720p,
     * 1080p, 480p the map is {720p, 480p}.
     */
    private void setVideoDefinition(List<VideoDetail.VideoFormat> formats) {
        DefinitionVideoView videoView = playerView;
        if (videoView != null) {
            LinkedHashMap<String, String> videoDefinitionMap = new LinkedHashMap<>();
            for(VideoDetail.VideoFormat videoFormat: formats) {
                if (!TextUtils.equals(videoFormat.resolution, "1080p") && !TextUtils.equals(videoFormat.resolution, "1080P")) {
                    videoDefinitionMap.put(videoFormat.resolution, videoFormat.url);
                }
            }
            videoView.setDefinitionLinkmap(videoDefinitionMap);
        }
    }

    /**
     * Does nothing for a null or empty URL, or when the controller has no thumbnail ImageView.
     */
    private void setVideoThumb(final String url) {
        if (TextUtils.isEmpty(url)) return;

        ImageView ivVideoThumb = controller.getIvVideoThumb();
        if (ivVideoThumb != null) {
            PictureLoader.LoaderHolder.instance.showAsIs(url, ivVideoThumb);
        }
    }

    /**
     * Cancels a running countdown, hides the next-video cover and delay loader, clears the pending
     * flag and shows the play button again.
     */
    public final void resetAutoPlayCover() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        playNextCover.setVisibility(GONE);
        autoPlayPending = false;
        delayLoading.resetProgress();
        delayLoading.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void onMoreClick(View view) {
        SpeedMenuDialog moreDialog = new SpeedMenuDialog();
        Context context = getContext();
        VideoInfo info = this.videoInfo;
        float speed = getVideoPlayer().getSpeed();
        PlaySpeed playSpeed;
        // Exact float comparisons match the fixed speed steps. Any value other than 2.0, 1.5,
        // 1.25 or 0.75 falls back to NORMAL_SPEED, so playSpeed is never null here.
        if (speed == 2.0F) {
            playSpeed = PlaySpeed.DOUBLE_SPEED;
        } else if (speed == 1.5F) {
            playSpeed = PlaySpeed.ONE_AND_HALF_SPEED;
        } else if (speed == 1.25F) {
            playSpeed = PlaySpeed.ONE_AND_QUARTER_SPEED;
        } else if (speed != 0.75F) {
            playSpeed = PlaySpeed.NORMAL_SPEED;
        } else {
            playSpeed = PlaySpeed.THREE_QUARTERS_SPEED;
        }
        if (playSpeed != null) {
            moreDialog.inflater = LayoutInflater.from(context);
            View contentView = moreDialog.inflater.inflate(R.layout.dialog_video_play_more, null);
            ((TextView) contentView.findViewById(R.id.tv_select_speed))
                    .setText(playSpeed != PlaySpeed.ONE_AND_QUARTER_SPEED && playSpeed != PlaySpeed.THREE_QUARTERS_SPEED
                    ? String.format(Locale.getDefault(),
                    Utils.getApp().getResources().getString(R.string.speed_select_options),
                    Float.valueOf(playSpeed.value))
                    : String.format(Locale.getDefault(),
                    Utils.getApp().getResources().getString(R.string.speed_select_options_two),
                    Float.valueOf(playSpeed.value)));
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.contentView = contentView;
            builder.setTheme(R.style.AlertDialogStyle);
            builder.cancelableOnTouchOutside = true;
            builder.gravity = 80;
            PlaySpeed selectedSpeed = playSpeed;
            // The lambda needs an effectively final copy of the speed it captures, which is why
            // playSpeed is copied here.
            builder.setOnClickListener2(R.id.tv_select_speed, v -> moreDialog.showSpeedDialog(context, selectedSpeed, v));
            builder.setOnClickListener2(R.id.tv_feed_back, v -> moreDialog.onFeedback(context, v));
            builder.setOnClickListener2(R.id.tv_share, v -> moreDialog.onShare(context, info, v));
            builder.setOnClickListener2(R.id.tv_cancel, moreDialog::onCancel);
            moreDialog.dialog = new CustomDialog(builder);
        }
        moreDialog.speedListener = newSpeed -> {
            if (getVideoPlayer() != null) {
                return getVideoPlayer().setSpeed(newSpeed);
            }
            return false;
        };
        Dialog dialog = moreDialog.dialog;
        if (dialog != null && !dialog.isShowing()) {
            moreDialog.dialog.show();
        }
        Analytics.logEvent(Utils.getApp(), "click_video_player_more");
    }

    /**
     * Stops playback and drops the Activity reference that the constructor registered with
     * FloatPermissionManager.
     */
    public void release() {
        if (playerView != null) {
            playerView.stopPlayback();
        }
        FloatPermissionManager permissionManager = FloatPermissionManager.getInstance();
        WeakReference<Activity> activityRef = permissionManager.activityRef;
        if (activityRef != null) {
            activityRef.clear();
            permissionManager.activityRef = null;
        }
    }

    /**
     * If a floating window is showing, it is closed and playback moves back here whenever this
     * view is visible, whatever pausedByHost says. Otherwise playback resumes only if
     * pausePlayback paused it. When pendingResume is set, the permission manager is asked to
     * schedule its request as well.
     */
    public void onHostResumed() {
        if (videoInfo != null) {
            String msg = "onHostResumed: "
                    + "\tpageUrl\t" + videoInfo.pageUrl;
        }
        if (FloatingVideoManager.getInstance().isFloatShowing()) {
            FloatingVideoManager floatingManager = FloatingVideoManager.getInstance();
            VideoView floatingView = floatingManager.videoView;
            if (floatingView != null) {
                floatingManager.closeFloatWindow(floatingView);
            }
            if (getVisibility() == VISIBLE) {
                pausedByHost = false;
                playerView.resume();
            }
        } else {
            if (playerView != null && pausedByHost && getVisibility() == VISIBLE) {
                pausedByHost = false;
                playerView.resume();
            }
        }
        if (pendingResume) {
            FloatPermissionManager.getInstance().scheduleRequest();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_play_close:
                // Closing clears the related list, stops the player, resets the controller and
                // cancels requests. The state becomes "stateClose" so that playVideo with the same
                // page URL reloads instead of assuming playback is still live.
                this.state = "stateClose";
                adapter.replaceData(new ArrayList<>());
                playerView.stopPlayback();
                controller.reset();
                cancelRequests();
                // Slides the panel down by its own height over 300 ms; fillAfter is false, so the
                // translation is not kept once it ends.
                TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, getHeight());
                animation.setDuration(300);
                animation.setFillAfter(false);
                startAnimation(animation);
                setVisibility(GONE);
                break;
            case R.id.iv_video_play_play:
                if (!(playerView.getVideoController() instanceof DetailsVideoController)) {
                    return;
                }
                // The tap is passed to the controller's own play button only when neither the
                // failure layout nor the parse progress layout is showing.
                if (noSearchLayout.getVisibility() != VISIBLE && progressLayout.getVisibility() != VISIBLE) {
                    DetailsVideoController videoController = (DetailsVideoController) playerView.getVideoController();
                    videoController.getPlayButton().performClick();
                }
                break;
            case R.id.iv_video_play_search:
                //播放状态切到小窗口
                enterSmallWindow(false);
                if (observer != null) {
                    observer.onSearch();
                }
                break;
            case R.id.iv_video_play_shrink:
                enterSmallWindow(true);
                break;
            case R.id.switch_delay_loading:
            case R.id.tv_autoplay_cover_play_now:
                // Play now: the rest of this branch makes the same view resets as
                // resetAutoPlayCover.
                Analytics.logEvent(Utils.getApp(), "click_auto_play_play_now");
                // Emits onComplete() on the countdown before cancelling it, so the subscriber can act on it
                // immediately.
                if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                    countdownDisposable.onComplete();
                    countdownDisposable.dispose();
                }
                playNextCover.setVisibility(GONE);
                delayLoading.resetProgress();
                delayLoading.setVisibility(GONE);
                autoPlayPending = false;
                playButton.setVisibility(VISIBLE);
                break;

            case R.id.tv_autoplay_cover_cancel:
                resetAutoPlayCover();
                Analytics.logEvent(Utils.getApp(), "click_auto_play_cancel");
                break;
            case R.id.tv_snackbar_play:
                // Opens the full player for videoId, but only from an Activity context, which
                // needs no new-task flag.
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("key_video_id", videoId);
                if (getContext() instanceof Activity) {
                    getContext().startActivity(intent);
                    Analytics.logEvent(getContext(), "popup_download_complete_open_video");
                }
                break;
            default:
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (lineLayout != null) {
            boolean isPortReal = Utils.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (isPortReal) {
                lineLayout.setParentSize(measuredWidth, measuredHeight);
            }
        }
    }

    /**
     * Maps player state codes to the play button icon: 6001, 6005 and 6009 show the play icon,
     * 6002 and 6004 the pause icon, and any other code changes nothing. Code 6006 also shows the
     * play icon and may start auto-play of the first related item.
     */
    public final void handlePlayState(int state, boolean dueToHost) {
        switch (state) {
            case 6001:
            case 6005:
            case 6009:
                playButton.setImageResource(R.drawable.ic_video_detail_play);
                break;
            case 6002:
            case 6004:
                playButton.setImageResource(R.drawable.ic_video_detail_pause);
                break;
            case 6006:
                playButton.setImageResource(R.drawable.ic_video_detail_play);
                // Auto-play needs the autoPlay setting, at least one related item, and a state change
                // that was not caused by the host. The second item-count check repeats the first.
                if (DownloadConfig.autoPlay && adapter.getItemCount() > 0 && !dueToHost && adapter.getItemCount() != 0) {
                    VideoItem firstVideo = adapter.getItem(0);
                    if (firstVideo == null) {
                        break;
                    }
                    // When a floating window is showing, the first related item plays at once with
                    // no countdown, under the current channel.
                    if (FloatingVideoManager.getInstance().isFloatShowing()) {
                        playVideo(Analytics.toVideoInfo(firstVideo), channel, channelId);
                    } else {
                        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                            countdownDisposable.dispose();
                        }
                        countdownDisposable = new NextPlayCountdownSubscriber(this, firstVideo);
                        // Ticks from 0 once per second, counted on the computation scheduler and
                        // delivered on the main thread so the subscriber can update views.
                        Flowable.interval(0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(countdownDisposable);
                    }
                }
                break;
        }
    }

    /**
     * Returns before changing any views when videoInfo is null, but the channel, channel id and
     * typeCode are updated before that check. Two calls count as the same video only when both
     * page URLs are non-empty and equal. A new video resets the panel, then parses, loads the feed
     * and saves to history. The same video reloads only as much as its current state needs.
     */
    public void playVideo(VideoInfo videoInfo, String channel, String channelId) {
        this.channel = channel;
        this.channelId = channelId;
        this.typeCode = "";
        if (adapter != null) {
            adapter.setSourceInfo(channel, channelId);
        }
        boolean sameVideo = videoInfo != null
                && !TextUtils.isEmpty(videoInfo.pageUrl)
                && this.videoInfo != null
                && !TextUtils.isEmpty(this.videoInfo.pageUrl)
                && TextUtils.equals(videoInfo.pageUrl, this.videoInfo.pageUrl);

        if ((videoInfo == null)) {
            return;
        }
        Analytics.logEvent(Utils.getApp(), "click_play_video");
        Application application = Utils.getApp();
        String pageUrl = videoInfo.pageUrl;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("url", pageUrl);
            Analytics.logEvent(application, "click_play_video_data", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.videoInfo = videoInfo;
        this.playerView.setVideoInfo(this.videoInfo);
        playerView.setTag(videoInfo);
        resetAutoPlayCover();
        // New video: requests are cancelled and playback stopped before the new parse starts, so
        // the old video's callbacks and player cannot overwrite the new one.
        if (!sameVideo) {
            cancelRequests();
            playerView.stopPlayback();
            controller.reset();
            noSearchLayout.setVisibility(GONE);
            DownloadConfig.currentUser = null;
            setPageDefault(videoInfo);
            currentPosition = 0L;
            titleView.setText(videoInfo.title);
            authorView.setText(videoInfo.description);
            setVideoThumb(videoInfo.thumbnail);
            loadAndPlay(false, false);
            loadFeed(true);
            helper.saveToHistory(this.videoInfo);
        } else {
            // Same video after a close: the list was cleared and playback stopped, so both the
            // player and the feed are loaded again.
            if (state.equals("stateClose") && this.videoInfo != null && controller != null) {
                controller.reset();
                PictureLoader.LoaderHolder.instance.showAsIs(this.videoInfo.thumbnail, controller.getIvVideoThumb());
                loadAndPlay(true, false);
                loadFeed(true);
            } else if (playerView != null && playerView.getCurrentPlayState() == 6001 || noSearchLayout.getVisibility() == VISIBLE) {
                loadAndPlay(true, false);
                loadFeed(true);
            } else if (adapter.getData().size() == 0) {
                loadFeed(true);
            }
            if (playerView != null && playerView.isPlaying()) {
                noSearchLayout.setVisibility(GONE);
            }
        }

        // Moves the state after a load: "stateClose" becomes "stateResetDataAfterClose", and the
        // other three known values become "stateResetDataNotAfterClose".
        if (this.state.equals("stateInit") || this.state.equals("stateResetDataNotAfterClose") || this.state.equals("stateResetDataAfterClose")) {
            this.state = "stateResetDataNotAfterClose";
        } else if (this.state.equals("stateClose")) {
            this.state = "stateResetDataAfterClose";
        }
    }

    /**
     * Shows empty text for a null or empty title or description, clears the header details and
     * resets the play and loading buttons.
     */
    private void setPageDefault(VideoInfo video) {

        titleView.setText(TextUtils.isEmpty(video.title)? "": video.title);
        authorView.setText(TextUtils.isEmpty(video.description)? "": video.description);

        headerView.clearDetail();
        playButton.setVisibility(VISIBLE);
        delayLoading.setVisibility(GONE);
    }

    @Override
    public void onNeedReplaceUrl() {
        if (controller != null) {
            controller.setPlayState(6001);
        }
        loadAndPlay(false, true);
    }

    /**
     * The layout params must be MarginLayoutParams. Does nothing when the margin is already this
     * height. When expanded, the height is also set to WRAP_CONTENT and the bottom container is
     * expanded again to fit the new margin.
     */
    public void adjustBottomMargin(int height) {
        String msg = "OnKeyBoardChange: "
                + "\theight\t" + height;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if (lp.bottomMargin == height) return;
        lp.bottomMargin = height;
        if (isExpanded()) {
            lp.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
            lineLayout.expandBottomContainer();
        } else {
            setLayoutParams(lp);
        }
    }

    @Override
    public void onDownloadClick(View v) {
        if (headerView != null) {
            headerView.onDownloadClick();
            Analytics.logEvent(Utils.getApp(), "click_full_screen_download");
        }
    }

    /**
     * Saves the position and always drops to the small layout without animation first; hiding also
     * pauses playback through the setVisibility override.
     */
    public void setHidden(boolean hidden) {
        currentPosition = playerView.getCurrentPosition();
        enterSmallWindow(false);
        if (hidden)
            setVisibility(View.GONE);
        else setVisibility(View.VISIBLE);
    }

    /**
     * With isMaybePlayed true and the player in state 6004, only the header is rebound and nothing
     * is parsed. A finished local copy found by page URL replaces videoInfo and plays at once from
     * its path. A remote parse runs in either case: with a local copy it only updates the metadata
     * and definitions, and without one it starts playback from the first format. Requires
     * videoInfo to be non-null.
     */
    public final void loadAndPlay(boolean isMaybePlayed, boolean sourceChanged) {
        noSearchLayout.setVisibility(GONE);
        if (isMaybePlayed && playerView.getCurrentPlayState() == 6004) {
            headerView.bindVideoInfo();
            return;
        }
        parsing = true;
        VideoInfo videoInDb = VideoRepository.getFinishedVideoByUrl(videoInfo.pageUrl);
        if (videoInDb != null) {
            progressLayout.setVisibility(GONE);
            videoInfo = videoInDb;
            headerView.setVideoData(videoInfo, 0, null, null);
            headerView.bindVideoInfo();
            String msg = "play local video . path = " + videoInDb.path;
            helper.playVideo(playerView, videoInDb.isM3u8, videoInDb.path, videoInDb.thumbnail);
            playButton.setImageResource(R.drawable.ic_video_detail_pause);
            setVideoThumb(videoInDb.thumbnail);
        } else {
            progressLayout.setVisibility(VISIBLE);
        }

        // Cleared here so this request's callbacks are not dropped because of an earlier
        // cancelRequests.
        requestCancelled = false;
        Call call = DataLoader.parseVideo(videoInfo.pageUrl, videoInfo, "key_parser_pre_play_remote", new ActionListener() {
            @Override
            public void onResult(VideoDetail response) {
                if (requestCancelled) {
                    return;
                }

                // A null or empty format list counts as a failure; the no-result layout appears
                // only when there is no local copy playing.
                if (response == null || response.formats == null || response.formats.size() == 0) {
                    if (videoInDb == null) {
                        noSearchLayout.setVisibility(VISIBLE);
                    }
                    Analytics.logEvent(Utils.getApp(), "pre_play_parsing_failure");
                    return;
                }
                Analytics.logEvent(Utils.getApp(), "pre_play_parsing_success");
                List<VideoDetail.VideoFormat> videoFormats = response.formats;
                List<VideoDetail.VideoFormat> audioFormats = response.m_formats;
                if (videoInfo != null) {
                    setVideoDefinition(videoFormats);
                    // The first format decides both the starting definition and the URL that is
                    // played.
                    playerView.setCurrentDefinition(response.formats.get(0).resolution);
                    videoInfo.url = response.formats.get(0).url;
                    videoInfo.description = response.description;
                    videoInfo.channelId = response.channelId;
                    headerView.setVideoData(videoInfo, 0, videoFormats, audioFormats);
                    headerView.bindVideoInfo();
                    progressLayout.setVisibility(GONE);
                    titleView.setText(videoInfo.title);
                    authorView.setText(videoInfo.description);
                    if (videoInDb == null) {
                        helper.playWithHardwareDecode(sourceChanged, playerView, videoInfo.url, videoInfo.thumbnail);
                        playButton.setImageResource(R.drawable.ic_video_detail_pause);
                        setVideoThumb(videoInfo.thumbnail);
                        noSearchLayout.setVisibility(GONE);
                    }
                    parsing = false;
                }
            }

            @Override
            public void onStatus(boolean status, String errorEvent, String errorMsg) {
                if (requestCancelled) {
                    return;
                }
                progressLayout.setVisibility(GONE);
                Analytics.logEvent(Utils.getApp(), "pre_play_parsing_failure");
            }
        });
        if (call != null) {
            requests.add(call);
        }
    }

    @Override
    public void onShareClick(View v) {
        if (headerView != null) {
            headerView.onShareClick();
            Analytics.logEvent(Utils.getApp(), "click_full_screen_share");
        }
    }

    /**
     * With clearData true, the list is emptied, the cursor reset and the header loader shown
     * before the request, so the first page replaces the list and later pages are appended. Each
     * request sends the current typeCode and cursor with the video's title and masterId, so
     * videoInfo must be set. Only the first section of a response is used.
     */
    public void loadFeed(boolean clearData) {

        if (clearData) {
            headerView.setLoadingVisible(true);
            adapter.replaceData(new ArrayList<>());
            cursor = "";
        }
        headerView.setNoAboutVisible(false);
        Call call = DataLoader.loadRelatedVideos(typeCode, cursor, videoInfo.title, videoInfo.masterId, new DetailListener() {

            @Override
            public void onError() {
                headerView.setNoAboutVisible(adapter.getData().size() == 0);
                headerView.setLoadingVisible(false);
                // Only a load-more page marks the load-more module as failed; a failed first page
                // shows the empty-related hint if the list is empty.
                if (!clearData) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }

            @Override
            public void onSuccess(FeedPageResponse response) {
                if (response.data == null
                        || response.data.list == null
                        || response.data.list.size() <= 0
                        || response.data.list.get(0) == null
                        || response.data.list.get(0).itemInfos == null
                        || response.data.list.get(0).itemInfos.size() <= 0)
                {
                    headerView.setLoadingVisible(false);
                    if (adapter.getData().size() == 0) {
                        headerView.setNoAboutVisible(true);
                    }
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    FeedSection feedSection = response.data.list.get(0);
                    if (!TextUtils.isEmpty(feedSection.maxCursor)) {
                        cursor = feedSection.maxCursor;
                    }
                    if (!TextUtils.isEmpty(feedSection.typeCode)) {
                        typeCode = feedSection.typeCode;
                    }
                    if (adapter == null) return;
                    headerView.setNoAboutVisible(false);
                    headerView.setLoadingVisible(false);
                    if (clearData) {
                        adapter.replaceData(feedSection.itemInfos);
                    } else {
                        adapter.addData(feedSection.itemInfos);
                    }
                    // A non-empty maxCursor allows another page; an empty one ends paging even
                    // though the old cursor is kept.
                    if (!TextUtils.isEmpty(feedSection.maxCursor)){
                        adapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        });
        if (call != null) {
            requests.add(call);
        }
    }

    public void clearHeader() {
        if (headerView == null) return;
        headerView.resetVideoInfo();
    }

    /**
     * Works only as a pair with onSnackbarShow through snackbarShown. It resets the bottom margin
     * to 0; when visible, the full layout re-expands its bottom container, while the compact
     * layout slides from -height back to 0 over 200 ms.
     */
    public void onSnackbarHide(int height) {
        if (!snackbarShown) return;
        snackbarShown = false;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = 0;
        setLayoutParams(lp);
        if (getVisibility() == VISIBLE) {
            String msg = "onSnakebarHide: "
                    + "snakeBarHeight\t" + height
                    + "\tisInFullScreenMode\t" + !isCompact();
            if (!isCompact()) {
                lineLayout.expandBottomContainer();
            } else {
                TranslateAnimation animation = new TranslateAnimation(0, 0, -height, 0f);
                animation.setDuration(200);
                startAnimation(animation);
            }
        }
        snackbarShown = false;
    }

    /**
     * Restores the full layout and clears the controller's small-window flag.
     */
    public void exitSmallWindow(boolean animation) {
        if (lineLayout != null) {
            lineLayout.toFullscreen(animation);
        }
        if (controller != null) {
            controller.setSmallWindow(false);
        }
    }

    /**
     * Ignored while a snackbar is already recorded as shown. It raises the bottom margin by the
     * snackbar height, and unless expanded, slides the panel in from that height below over 200
     * ms.
     */
    public void onSnackbarShow(int height) {
        if (snackbarShown) return;
        snackbarShown = true;
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.bottomMargin = height;
        setLayoutParams(lp);
        if (!isExpanded()) {
            TranslateAnimation animation = new TranslateAnimation(0f, 0f, height, 0);
            animation.setDuration(200);
            startAnimation(animation);
        }
    }

    @Override
    public void onShrinkClick(View v) {
        enterSmallWindow(true);
    }

    /**
     * Moves lineLayout to its indicate layout and sets the controller's small-window flag.
     */
    public void enterSmallWindow(boolean animation) {
        if (lineLayout != null) {
            lineLayout.toIndicateMode(animation);
        }
        if (controller != null) {
            controller.setSmallWindow(true);
        }
    }

    /**
     * Saves the position and shows the panel in its small layout with animation.
     */
    public void pauseToSmallWindow() {
        currentPosition = playerView.getCurrentPosition();
        enterSmallWindow(true);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onCollectClick(View v) {
        if (headerView != null) {
            headerView.onCollectClick(v);
            Analytics.logEvent(Utils.getApp(), "click_full_screen_collect");
        }
    }

    @Override
    public void onComplete() {
        if (getVisibility() != VISIBLE) {
            if (playerView.isPlaying()) {
                playerView.pause();
            }
        } else {

            if (playerView != null && playerView.isPlaying()) {
                FloatingVideoManager.getInstance().startFloatWindow(getContext(), getVideoPlayer(), true);
            }
        }
    }

    /**
     * False whenever this view is not VISIBLE, whatever the line layout's own mode is.
     */
    public boolean isExpanded() {
        return getVisibility() == VISIBLE && lineLayout != null && lineLayout.isFullscreen();
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public String getCurrentState() {
        return state;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public VideoView getVideoPlayer() {
        return playerView;
    }

    /**
     * Like isExpanded, false whenever this view is not VISIBLE.
     */
    public boolean isCompact() {
        return getVisibility() == VISIBLE && lineLayout != null && lineLayout.isMinimized();
    }

    public boolean isParsing() {
        return parsing;
    }

    /**
     * The controller handles the back press first; otherwise an expanded panel collapses to the
     * small layout. False means the host should handle the press.
     */
    public boolean onBackPressed() {
        if (controller != null) {
            if (controller.onBackPressed()) {
                return true;
            } else if (isExpanded()) {
                enterSmallWindow(true);
                return true;
            }
        }
        return false;
    }

    /**
     * pausedByHost is set only when a running video is paused, so an already paused video is not
     * resumed by onHostResumed.
     */
    public void pausePlayback() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
            pausedByHost = true;
        }
    }

    /**
     * Cancels and forgets every tracked call, then sets requestCancelled so parse callbacks that
     * still arrive return early.
     */
    public final void cancelRequests() {
        for (Call call : requests) {
            if (call != null) {
                call.cancel();
            }
        }
        requests.clear();
        requestCancelled = true;
    }

    /**
     * Shows the panel in its full layout without animation.
     */
    public void showWindow() {
        if (controller != null) {
            controller.setSmallWindow(false);
        }
        exitSmallWindow(false);
        setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLoadMore() {
        loadFeed(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are recorded before measuring so onLayout can pass them to lineLayout.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurrentDownloadId(long id) {
        if (headerView != null) headerView.setCurrentDownloadId(id);
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void setOnScrollYChangeListener(OnScrollYChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Hiding this view by any path pauses a playing video; showing it again does not resume.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            if (playerView != null && playerView.isPlaying()) {
                playerView.pause();
            }
        }
    }

    public interface OnScrollYChangeListener {
        void onScrollYChanged(int scrollY);
    }

    /**
     * Host callbacks; onSearch runs after the search button has moved playback to the small
     * layout.
     */
    public interface Observer {
        void onSearch();

        void onHeightChanged(int height);

        void onExpand();

        void onCollapse();
    }
}
