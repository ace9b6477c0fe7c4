/*
 * Fills in and runs the header of a video detail screen: title, description, publication date,
 * channel, download count, duration, a channel card, and buttons for favorite, download, share and
 * auto-play. bindVideoDetailView takes the player controller's download and full-screen favorite
 * icons, so this header and the player show the same state. setVideoData stores the VideoInfo and
 * the format lists, and bindVideoInfo does nothing until that has happened. bindVideoInfo then
 * fills the views, starts the channel lookup and records the video as history. While attached,
 * EventBus events update the download icons, but only for events whose id equals currentId.
 * currentId is resolved from downloadId, from the download click callback or from an event with
 * the same page URL.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import app.data.loader.DataLoader;
import app.cache.config.DownloadConfig;
import app.cache.event.ProgressEvent;
import app.cache.event.VideoSelection;
import app.cache.network.listener.PlayInfoListener;
import app.download.task.Analytics;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedResponse;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.media.util.FragmentNavigator;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;
import app.media.util.VideoRepository;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.videoplayer.DetailsVideoController;
import com.ralrilor.app.ivideo.widget.DownloadProgressView2;
import com.ralrilor.common.videoplayer.controller.BaseVideoController;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailHeaderView extends LinearLayout {
    public static final String TAG = VideoDetailHeaderView.class.getSimpleName();

    public ImageView channelIconView;
    public TextView channelView;
    public ImageView downloadCntIconView;
    public TextView playNumView;
    public TextView titleView;
    public ImageView durationIconView;
    public TextView durationView;
    public View downloadLayout;
    public TextView downloadView;
    public TextView collectionView;
    public TextView shareView;
    public View fullScreenCollectView;
    public View normalDownloadView;
    public View fullScreenDownloadView;
    public DownloadProgressView2 downloadProgressView;
    public LinearLayout loadingView;
    /**
     * Set by clearDetail and reset by setVideoData; while true, onEvent ignores every
     * VideoSelection event.
     */
    public boolean cleared;
    /**
     * These two lists are stored by setVideoData and passed unchanged to validateAndDownload when
     * download is clicked.
     */
    public List<VideoDetail.VideoFormat> primaryList;
    public List<VideoDetail.VideoFormat> secondaryList;
    /**
     * Null until setVideoData runs; the click handlers and bindVideoInfo return early while it is
     * null.
     */
    public VideoInfo videoInfo;
    public LinearLayout noAboutView;
    /**
     * Id that incoming download events must match, with 0 meaning no match yet; set by
     * checkCurrentId, the download callback or onEvent, and zeroed by setVideoData and
     * clearDetail.
     */
    public long currentId;
    /**
     * True when checkCurrentId saw a downloadId before videoInfo existed; setVideoData then
     * repeats the check.
     */
    public boolean currentIdPending;
    public VideoDetailView videoDetailView;
    /**
     * Set by setCurrentDownloadId; only values above 0 make checkCurrentId try to match.
     */
    public long downloadId;
    public TextView autoPlayView;
    public RelativeLayout masterLayout;
    public ImageView masterLogoView;
    public TextView masterNameView;
    public TextView masterSubView;
    public ImageView foldView;
    public TextView descriptionView;
    public TextView pubDateView;
    /**
     * Starts false, so the first fold click shows the description and date.
     */
    public boolean descriptionExpanded;

    public VideoDetailHeaderView(Context context) {
        super(context);
    }

    public VideoDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        // The channel views are looked up only if DownloadConfig.isLogin is true at inflate time.
        // Otherwise they stay null, which is why bindVideoInfo and clearDetail null-check them.
        super.onFinishInflate();
        RelativeLayout dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        noAboutView = (LinearLayout) findViewById(R.id.ll_no_about);
        foldView = (ImageView) findViewById(R.id.iv_fold);
        titleView = (TextView) findViewById(R.id.tv_title);
        downloadLayout = findViewById(R.id.ll_detail_download);
        if (DownloadConfig.isLogin) {
            channelIconView = (ImageView) findViewById(R.id.iv_detail_channel);
            channelView = (TextView) findViewById(R.id.tv_detail_channel);
        }
        downloadCntIconView = (ImageView) findViewById(R.id.iv_detail_num);
        playNumView = (TextView) findViewById(R.id.tv_detail_play_num);
        durationIconView = (ImageView) findViewById(R.id.iv_detail_duration);
        durationView = (TextView) findViewById(R.id.tv_detail_duration);
        shareView = (TextView) findViewById(R.id.tv_detail_share);
        collectionView = (TextView) findViewById(R.id.tv_detail_collection);
        downloadView = (TextView) findViewById(R.id.tv_detail_download);
        downloadProgressView = (DownloadProgressView2) findViewById(R.id.iv_video_download);
        LinearLayout noSearchLayout = (LinearLayout) findViewById(R.id.ll_no_search);
        masterLayout = (RelativeLayout) findViewById(R.id.rl_master);
        autoPlayView = (TextView) findViewById(R.id.tv_auto_play);
        masterLogoView = (ImageView) findViewById(R.id.iv_master_logo);
        masterNameView = (TextView) findViewById(R.id.tv_master_name);
        masterSubView = (TextView) findViewById(R.id.tv_master_sub);
        descriptionView = (TextView) findViewById(R.id.tv_detail_description);
        pubDateView = (TextView) findViewById(R.id.tv_pubDate);
        // The toggle starts from the global flag that onAutoPlayClick writes and persists.
        autoPlayView.setSelected(DownloadConfig.autoPlay);
        foldView.setOnClickListener(view -> {
            // Clicks are ignored while the detail view is parsing. Because this dereferences
            // videoDetailView, bindVideoDetailView must run before any of these handlers fire.
            if (videoDetailView.isParsing()) {
                return;
            }
            int visibility;
            if (descriptionExpanded) {
                foldView.setImageResource(R.drawable.icon_fold_open);
                visibility = GONE;
            } else {
                foldView.setImageResource(R.drawable.icon_fold_close);
                visibility = VISIBLE;
            }
            descriptionView.setVisibility(visibility);
            pubDateView.setVisibility(visibility);
            // The flag flips after the views change, so each click alternates between showing and
            // hiding both views.
            descriptionExpanded = !descriptionExpanded;
        });
        collectionView.setOnClickListener(this::onCollectClick);
        downloadLayout.setOnClickListener(view -> onDownloadClick());
        // The download button stays disabled until bindVideoInfo has a VideoInfo to download.
        downloadLayout.setEnabled(false);
        shareView.setOnClickListener(view -> onShareClick());
        autoPlayView.setOnClickListener(this::onAutoPlayClick);
    }

    /**
     * Flips the toggle's selected state and writes the result to the global flag and to shared
     * preferences under "keyAutoPlay". It then logs a generic click event and a second event
     * naming the new state.
     */
    public void onAutoPlayClick(View view) {
        boolean autoPlay = !view.isSelected();
        view.setSelected(autoPlay);
        DownloadConfig.autoPlay = autoPlay;
        SPUtils.getInstance().put("keyAutoPlay", autoPlay);
        Analytics.logEvent(Utils.getApp(), "click_auto_play");
        Analytics.logEvent(Utils.getApp(), autoPlay ? "click_auto_play_on" : "click_auto_play_off");
    }

    /**
     * v is either the header's collection view or the player's full-screen favorite icon, and
     * every branch sets both to the same state. A record that is a favorite and not history is
     * deleted. A record that is also history only has isCollect flipped and saved, so the history
     * entry survives. With no record, a favorite is created only for a non-empty page URL.
     */
    public void onCollectClick(View v) {
        if (videoInfo == null || videoDetailView.isParsing()) {
            return;
        }
        final Bundle bundle = new Bundle();
        CollectOrHistoryInfo collectOrHistoryInfo = VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (collectOrHistoryInfo != null) {
            // Deletion is limited to favorite-only records; deleting a record that is also history
            // would remove it from history.
            if (collectOrHistoryInfo.isCollect && !collectOrHistoryInfo.isHistory) {
                VideoRepository.deleteCollect(collectOrHistoryInfo);

                bundle.putInt("favorite", 0);
                v.setSelected(false);
                if (collectionView != v) collectionView.setSelected(false);
                if (fullScreenCollectView != null && fullScreenCollectView != v) {
                    fullScreenCollectView.setSelected(false);
                }
            } else {
                // History-only record: mark it as a favorite and save it back.
                if (!collectOrHistoryInfo.isCollect) {
                    collectOrHistoryInfo.isCollect = true;
                    VideoRepository.putCollect(collectOrHistoryInfo);

                    bundle.putInt("favorite", 1);
                    v.setSelected(true);
                    if (collectionView != v) collectionView.setSelected(true);
                    if (fullScreenCollectView != null && fullScreenCollectView != v) {
                        fullScreenCollectView.setSelected(true);
                    }
                } else {
                    // Record that is both history and favorite: clear only the favorite flag.
                    collectOrHistoryInfo.isCollect = false;
                    VideoRepository.putCollect(collectOrHistoryInfo);

                    bundle.putInt("favorite", 0);
                    v.setSelected(false);
                    if (collectionView != v) collectionView.setSelected(false);
                    if (fullScreenCollectView != null && fullScreenCollectView != v) {
                        fullScreenCollectView.setSelected(false);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(videoInfo.pageUrl)) {
            // A new record copies the display fields from videoInfo and is marked as a favorite.
            collectOrHistoryInfo = new CollectOrHistoryInfo();
            collectOrHistoryInfo.thumbnail = videoInfo.thumbnail;
            collectOrHistoryInfo.pageUrl = videoInfo.pageUrl;
            collectOrHistoryInfo.title = videoInfo.title;
            collectOrHistoryInfo.duration = videoInfo.duration;
            collectOrHistoryInfo.downloadCnt = videoInfo.downloadCnt;
            collectOrHistoryInfo.channelId = videoInfo.channelId;
            collectOrHistoryInfo.masterId = videoInfo.masterId;
            collectOrHistoryInfo.pubDate = videoInfo.pubDate;
            collectOrHistoryInfo.channelIcon = videoInfo.channelIcon;
            collectOrHistoryInfo.channel = videoInfo.channel;
            collectOrHistoryInfo.description = videoInfo.description;
            collectOrHistoryInfo.isCollect = true;
            VideoRepository.putCollect(collectOrHistoryInfo);

            v.setSelected(true);
            if (collectionView != v) collectionView.setSelected(true);
            if (fullScreenCollectView != null && fullScreenCollectView != v) {
                fullScreenCollectView.setSelected(true);
            }
            bundle.putInt("favorite", 1);
            // Only a newly created favorite triggers a main page refresh; toggling an existing
            // record does not.
            if (getContext() instanceof MainActivity2) {
                ((MainActivity2) getContext()).refreshMainPage();
            }
        }

        // Logged on every path after the early return. The bundle has no "favorite" key when the
        // page URL was empty and nothing changed.
        Analytics.logEvent(getContext(), "video_detail_click_favorite", bundle);
    }

    /**
     * Acts only when downloadId is above 0. If no video is shown yet, it sets currentIdPending and
     * stops. Otherwise it compares the page URL of the given video, or of the one stored under
     * downloadId when null is passed, with the shown video's URL. On a match it adopts downloadId.
     * Example: downloadId 42, and record 42 has the same pageUrl as this.videoInfo, so currentId
     * becomes 42.
     */
    public void checkCurrentId(VideoInfo videoInfo) {
        if (downloadId > 0) {
            currentIdPending = this.videoInfo == null;
            if (!currentIdPending) {
                if (videoInfo == null) {
                    videoInfo = VideoRepository.getVideoById(downloadId);
                }
                // The parameter shadows the field, so the field is reached through this.videoInfo.
                if (videoInfo != null && TextUtils.equals(videoInfo.pageUrl, this.videoInfo.pageUrl)) {
                    currentId = downloadId;
                }
            }
        }
    }

    /**
     * Zeroing currentId stops events for the previous video from matching. A check that was
     * deferred by checkCurrentId is resolved here, now that videoInfo is set.
     */
    public void setVideoData(VideoInfo videoInfo, int qualityPosition, List<VideoDetail.VideoFormat> primaryList, List<VideoDetail.VideoFormat> secondaryList) {
        cleared = false;
        this.videoInfo = videoInfo;
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        currentId = 0;
        if (currentIdPending) {
            resetVideoInfo();
        }
    }

    public void bindVideoDetailView(VideoDetailView videoDetailView) {
        this.videoDetailView = videoDetailView;
        // The player icons are taken only from a DetailsVideoController. With any other controller
        // they stay null, and the methods that select them need them.
        BaseVideoController videoController = videoDetailView.getVideoPlayer().getVideoController();
        if (videoController instanceof DetailsVideoController) {
            DetailsVideoController detailsVideoController = (DetailsVideoController) videoController;
            fullScreenCollectView = detailsVideoController.getIvFullScreenCollect();
            normalDownloadView = detailsVideoController.getIvNormalDownload();
            fullScreenDownloadView = detailsVideoController.getIvFullScreenDownload();
        }
    }

    public void resetVideoInfo() {
        // Passing null makes checkCurrentId look up the video stored under downloadId.
        checkCurrentId(null);
    }

    /**
     * The video counts as downloaded when the repository holds a video for this page URL. The true
     * argument also marks the player icons.
     */
    public void updateDownloadState(String url) {
        if (TextUtils.isEmpty(url)) return;
        if (downloadView != null) {
            if (VideoRepository.getVideoByUrl(url) != null) {
                setDownloadedState(true);
            } else {
                resetDownloadState();
            }
        }
    }

    /**
     * Holds the subscription that converts the description HTML off the main thread.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Needs a VideoInfo from setVideoData. Each text view is updated only for a non-empty value,
     * so empty fields keep whatever text was there before. The method ends by recording the video
     * as history.
     */
    public void bindVideoInfo() {
        if (videoInfo == null) {
            return;
        }
        if (downloadLayout != null) {
            downloadLayout.setEnabled(true);
        }
        if (titleView != null) {
            if (!TextUtils.isEmpty(videoInfo.title)) titleView.setText(videoInfo.title);
        }
        if (!TextUtils.isEmpty(videoInfo.description)) {
            String desc = videoInfo.description;
            if (!TextUtils.isEmpty(desc) && compositeDisposable != null) {
                try {
                    // HTML is parsed on an io thread and delivered on the main thread.
                    // Spanned.toString keeps only the characters, so the description shows as
                    // plain text without formatting.
                    compositeDisposable.add(Single.just(desc)
                            .map((Function<String, Spanned>) descriptionStr -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    return Html.fromHtml(descriptionStr, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    return Html.fromHtml(descriptionStr);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(descriptionStr -> {
                                if (descriptionView != null) {
                                    descriptionView.setText(descriptionStr.toString());
                                }
                            })
                    );
                } catch (Exception e) {
                    // If setting up the chain throws, the fold toggle is hidden but still takes up
                    // layout space.
                    if (foldView != null)
                        foldView.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }
        if (pubDateView != null) {
            if (!TextUtils.isEmpty(videoInfo.pubDate)) {
                pubDateView.setText(videoInfo.pubDate);
            }
        }
        // The channel views exist only when isLogin was true at inflate time, so the check is
        // repeated here.
        if (DownloadConfig.isLogin) {
            if (channelIconView != null) {
                if (!TextUtils.isEmpty(videoInfo.channelIcon)) {
                    String url = videoInfo.channelIcon;
                    PictureLoader.LoaderHolder.instance.showPlaceholder(url, channelIconView);
                }
            }
            if (channelView != null && channelIconView != null) {
                if (!TextUtils.isEmpty(videoInfo.channel)) {
                    channelView.setVisibility(VISIBLE);
                    channelIconView.setVisibility(VISIBLE);
                    channelView.setText(videoInfo.channel);
                } else {
                    channelView.setVisibility(GONE);
                    channelIconView.setVisibility(GONE);
                }
            }
        }
        if (playNumView != null && downloadCntIconView != null) {
            if (!TextUtils.isEmpty(videoInfo.downloadCnt)) {
                playNumView.setVisibility(VISIBLE);
                downloadCntIconView.setVisibility(VISIBLE);
                playNumView.setText(videoInfo.downloadCnt);
            } else {
                playNumView.setVisibility(GONE);
                downloadCntIconView.setVisibility(GONE);
            }
        }
        // An empty duration or "0" hides the duration views.
        if (!TextUtils.isEmpty(videoInfo.duration) && !"0".equals(videoInfo.duration)) {
            if (durationView != null && durationIconView != null) {
                durationView.setVisibility(VISIBLE);
                durationIconView.setVisibility(VISIBLE);
                String duration = videoInfo.duration;
                // Any fractional part is cut off before parsing. Example: "125.7" becomes "125",
                // which goes to MediaUtils.formatDuration as 125. A value that is not numeric
                // would make parseLong throw here.
                if (duration.contains("."))
                    duration = duration.substring(0, duration.indexOf("."));
                durationView.setText(MediaUtils.formatDuration(Long.parseLong(duration)));
            }
        } else {
            if (durationView != null && durationIconView != null) {
                durationView.setVisibility(GONE);
                durationIconView.setVisibility(GONE);
            }
        }
        // Without a channel id no lookup is made and the channel card is hidden.
        if (!TextUtils.isEmpty(videoInfo.channelId)) {
            loadChannelInfo(videoInfo.channelId, videoInfo.channel);
        } else {
            if (masterLayout != null) {
                masterLayout.setVisibility(GONE);
            }
        }
        // Selects the favorite view from the stored record. Only the header view is updated here,
        // not the full-screen icon.
        CollectOrHistoryInfo collectVideo = VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (collectVideo != null) {
            collectionView.setSelected(collectVideo.isCollect);
        } else {
            collectionView.setSelected(false);
        }
        updateDownloadState(videoInfo.pageUrl);
        // The record is read again for the history step. If it is already history there is nothing
        // to save.
        CollectOrHistoryInfo collectOrHistoryInfo = VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (collectOrHistoryInfo != null) {
            if (collectOrHistoryInfo.isHistory) {
                return;
            }
        } else {
            // With no stored record and an empty page URL, no history record is created.
            if (TextUtils.isEmpty(videoInfo.pageUrl)) return;
            collectOrHistoryInfo = new CollectOrHistoryInfo();
            collectOrHistoryInfo.thumbnail = videoInfo.thumbnail;
            collectOrHistoryInfo.pageUrl = videoInfo.pageUrl;
            collectOrHistoryInfo.title = videoInfo.title;
            collectOrHistoryInfo.duration = videoInfo.duration;
            collectOrHistoryInfo.downloadCnt = videoInfo.downloadCnt;
            collectOrHistoryInfo.channelId = videoInfo.channelId;
            collectOrHistoryInfo.masterId = videoInfo.masterId;
            collectOrHistoryInfo.pubDate = videoInfo.pubDate;
            collectOrHistoryInfo.channelIcon = videoInfo.channelIcon;
            collectOrHistoryInfo.channel = videoInfo.channel;
            collectOrHistoryInfo.description = videoInfo.description;
        }
        // Existing records keep their isCollect value; new ones get the default.
        collectOrHistoryInfo.isHistory = true;
        VideoRepository.putCollect(collectOrHistoryInfo);
    }

    /**
     * Uses the first item of the first returned section as the channel, stores it in
     * DownloadConfig.currentUser and fills the channel card. Results that arrive after the view is
     * detached are ignored.
     */
    public void loadChannelInfo(String channelId, String channelTitle) {
        DataLoader.loadChannel(channelId, channelTitle, new PlayInfoListener() {
            @Override
            public void onSuccess(FeedResponse response) {
                if (!isAttachedToWindow()) return;
                if (response.data != null) {
                    if (response.data.list != null && response.data.list.size() > 0) {
                        // If response.data or its list is null or empty, nothing changes and the
                        // card keeps its previous visibility.
                        FeedSection section = response.data.list.get(0);
                        if (section != null && section.itemInfos != null && section.itemInfos.size() > 0 && section.itemInfos.get(0) != null) {
                            VideoItem videoItem = section.itemInfos.get(0);
                            DownloadConfig.currentUser = videoItem;
                            if (!TextUtils.isEmpty(videoItem.thumbnail)) {
                                String url = videoItem.thumbnail;
                                PictureLoader.LoaderHolder.instance.showPhoto(url, masterLogoView);
                            } else {
                                masterLogoView.setImageResource(R.drawable.icon_photo_placeholder);
                            }
                            try {
                                // The subscriber count gets thousands grouping before it goes into
                                // the string resource. Example: "1234567" becomes "1,234,567". A
                                // value that is not numeric throws in parseLong, which is
                                // swallowed, and the previous subtitle text stays.
                                if (videoItem.channelInfo != null && !TextUtils.isEmpty(videoItem.channelInfo.subscriberCount)) {
                                    DecimalFormat df = new DecimalFormat("#,###");
                                    String count = df.format(Long.parseLong(videoItem.channelInfo.subscriberCount));
                                    String subCount = String.format(getContext().getResources().getString(R.string.master_sub_count), count);
                                    if (masterSubView != null)
                                        masterSubView.setText(subCount);
                                }
                            } catch (Exception e) {
                            }
                            if (masterNameView != null)
                                masterNameView.setText(videoItem.title);
                            if (masterLayout != null) {
                                masterLayout.setVisibility(VISIBLE);
                                // Ignored while parsing. Inside MainActivity2 the player shrinks
                                // to a small window before navigating to the channel page. The
                                // event is logged in every case that gets past the parsing check.
                                masterLayout.setOnClickListener(v -> {
                                    if (videoDetailView.isParsing()) return;
                                    if (getContext() instanceof MainActivity2) {
                                        videoDetailView.pauseToSmallWindow();
                                        FragmentNavigator.NavigatorHolder.instance.navigateToMaster((MainActivity2) getContext(), videoItem);
                                    }
                                    Analytics.logEvent(getContext(), "channel_detail_open");
                                });
                            }
                            return;
                        }
                        // Reached when the first section is missing or has no usable first item.
                        masterLayout.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onEmpty() {
                if (!isAttachedToWindow()) return;
                masterLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * The header's download view is always selected. The player icons and the progress view are
     * changed only when updatePlayerViews is true. onEvent passes false because it has already set
     * those itself.
     */
    public void setDownloadedState(boolean updatePlayerViews) {
        downloadView.setSelected(true);
        if (updatePlayerViews) {
            normalDownloadView.setSelected(true);
            fullScreenDownloadView.setSelected(true);
            downloadProgressView.setCurrentState(3);
        }
    }

    /**
     * For MainActivity2, currentId is set from the id returned by validateAndDownload's callback so
     * that later progress events are matched to this video.
     */
    public void onDownloadClick() {
        if (videoInfo == null || videoDetailView.isParsing()) {
            return;
        }
        if (getContext() instanceof MainActivity2) {
            ((MainActivity2) getContext()).validateAndDownload(videoInfo.copyDisplayInfo(), primaryList, secondaryList, id -> {
                currentId = id;
            });
        }
        Analytics.logEvent(getContext(), "video_detail_download");
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Deselects the header and both player icons and puts the progress view in state 0. It needs
     * bindVideoDetailView to have supplied the player icons.
     */
    public void resetDownloadState() {
        downloadView.setSelected(false);
        normalDownloadView.setSelected(false);
        fullScreenDownloadView.setSelected(false);
        downloadProgressView.setCurrentState(0);
    }

    public void setNoAboutVisible(boolean noAboutVisible) {
        noAboutView.setVisibility(noAboutVisible ? VISIBLE : GONE);
    }

    public void clearDetail() {
        // With cleared set, onEvent stops working, and with currentId at 0, progress events stop
        // matching. Both stay that way until setVideoData runs.
        cleared = true;
        currentId = 0;
        resetDownloadState();
        if (channelIconView != null)
            channelIconView.setImageDrawable(null);
        if (channelView != null)
            channelView.setText("");
        if (playNumView != null)
            playNumView.setText("");
        if (titleView != null)
            titleView.setText("");
        if (durationView != null)
            durationView.setText("00:00");
        if (descriptionView != null)
            descriptionView.setText("");
        if (masterSubView != null)
            masterSubView.setText("");
        if (masterLogoView != null)
            masterLogoView.setImageDrawable(null);
        if (masterNameView != null)
            masterNameView.setText("");
        // The collection view is looked up without a login condition in onFinishInflate, so it has
        // no null check here.
        collectionView.setSelected(false);
        if (downloadProgressView != null) {
            downloadProgressView.setCurrentState(0);
        }
    }

    public void onShareClick() {
        // Ignored before a video is set or while parsing. Only the page URL is shared.
        if (videoInfo == null || videoDetailView.isParsing()) {
            return;
        }
        Analytics.share(getContext(), videoInfo.pageUrl);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both registration calls check isRegistered first, so repeated attach or detach calls do
        // not register or unregister twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadDeleted(ProgressEvent progressEvent) {
        // percent works as a code here, and time holds the id compared with currentId. For 100,
        // the progress view is reset only when the id matches, but the downloaded state is checked
        // again by page URL for any id. For 101 and 102, only the matching id sets state 2 or 1.
        // All other values are ignored.
        if (progressEvent.percent == 100) {
            if (progressEvent.time == currentId) {
                downloadProgressView.setCurrentState(0);
            }
            updateDownloadState(videoInfo.pageUrl);
        } else if (progressEvent.percent == 101) {
            if (progressEvent.time != currentId) return;
            downloadProgressView.setCurrentState(2);
        } else if (progressEvent.percent == 102) {
            if (progressEvent.time != currentId) return;
            downloadProgressView.setCurrentState(1);
        }
    }

    public void setCurrentDownloadId(long videoInfoId) {
        this.downloadId = videoInfoId;
    }

    public interface DownloadIdCallback {
        void onDownloadId(long id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSelection downloadEvent) {
        if (cleared) return;
        if (downloadEvent.size == currentId) {
            VideoInfo videoInfo = VideoRepository.getVideoById(downloadEvent.size);
            if (videoInfo == null) return;
            int type = downloadEvent.type;
            if (type == 3) {
                downloadProgressView.setCurrentState(3);
                fullScreenDownloadView.setSelected(true);
                normalDownloadView.setSelected(true);
            } else if (type == 0) {
                downloadProgressView.setCurrentState(1);
                // For type 0 the player icons are selected only if the repository already holds a
                // video for the event's page URL.
                if (!TextUtils.isEmpty(downloadEvent.video.pageUrl)) {
                    boolean finish = VideoRepository.getVideoByUrl(downloadEvent.video.pageUrl) != null;
                    normalDownloadView.setSelected(finish);
                    fullScreenDownloadView.setSelected(finish);
                }
            } else if (type == 1) {
                downloadProgressView.setCurrentState(1);
                downloadProgressView.setProgress(videoInfo.progress);
            } else if (type == 2) {
                downloadProgressView.setCurrentState(2);
            }
            setDownloadedState(false);
        } else {
            // With a pending downloadId, matching goes through checkCurrentId, which compares page
            // URLs. Without one, an event for the same page URL is adopted directly. This branch
            // reads videoInfo.pageUrl, so it is skipped until videoInfo is set.
            if (downloadEvent.video != null && currentId == 0 && downloadId != 0) {
                checkCurrentId(downloadEvent.video);
            } else if (downloadEvent.video != null && currentId == 0 && videoInfo != null && TextUtils.equals(downloadEvent.video.pageUrl, videoInfo.pageUrl)) {
                currentId = downloadEvent.size;
            }
        }
    }
}
