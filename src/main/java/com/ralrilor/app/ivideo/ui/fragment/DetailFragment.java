/*
 * Shows one video's detail page: a header with a player, metadata, channel card and favorite,
 * download and share buttons, above a two-column grid of related videos that pages in as the user
 * scrolls. The host calls setVideoInfo (and optionally setFormats) first; onCreateView looks up
 * the header views and wires the buttons, and onActivityCreated builds the adapter and scroll
 * listener and then calls bindVideoInfo. bindVideoInfo fills the views, plays a finished local
 * download if one exists, and gets a stream according to playMode. It also requests the first
 * related page and records a history entry. The paging cursor (maxCursor, typeCode) and the
 * loadingMore/endReached flags are shared by the first-page request and the scroll-triggered
 * requests.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.ifun.download.video.R;

import app.cache.config.DownloadConfig;
import app.cache.event.EmptyEvent;
import app.cache.network.DataLoader;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.cache.network.listener.PlayInfoListener;
import app.data.model.VideoDetail;
import app.data.model.VideoDetail.VideoFormat;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedResponse;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;
import app.ui.adapter.SearchResultAdapter2;
import app.ui.listener.DetailDownloadClickListener;
import app.ui.listener.DetailFavoriteClickListener;
import app.ui.listener.DetailFoldClickListener;
import app.ui.listener.DetailParseListener;
import app.ui.listener.DetailShareClickListener;
import app.video.download.PlaybackResolver;

import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;
import com.ralrilor.app.ivideo.ui.videoplayer.CustomVideoView;
import com.ralrilor.app.ivideo.ui.videoplayer.IFunVideoController;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views and page state are public fields, and each header click listener is built with this
 * fragment instance.
 */
public class DetailFragment extends Fragment {
    /**
     * Inflated separately from rootView and handed to the adapter in onActivityCreated, so every
     * header view scrolls inside the RecyclerView.
     */
    public View headerView;
    public RelativeLayout dataLayout;
    public CustomVideoView videoPlayer;
    public LinearLayout loadingLayout;
    public LinearLayout noAboutLayout;
    public FrameLayout progressFrame;
    public ImageView foldButton;
    public TextView titleView;
    public TextView descriptionView;
    public TextView pubDateView;
    public ImageView channelIconView;
    public TextView channelNameView;
    public ImageView playNumIconView;
    public TextView playNumView;
    public ImageView durationIconView;
    public TextView durationView;
    public RelativeLayout masterLayout;
    public ImageView masterLogoView;
    public TextView masterNameView;
    public TextView masterSubView;
    public TextView downloadButton;
    public TextView collectionButton;

    public LinearLayout noSearchLayout;
    public LinearLayout emptyLayout;
    public RecyclerView recyclerView;
    public SearchResultAdapter2 adapter;

    /**
     * Set by setVideoInfo before the fragment is created; bindVideoInfo treats null as "nothing to
     * show".
     */
    public VideoInfo videoInfo;
    /**
     * In bindVideoInfo, 1 means parse the page url remotely for a stream, 2 means play
     * videoInfo.url directly, and any other value does neither.
     */
    public int playMode;

    /**
     * Filled either by setFormats or by the remote parse result in mode 1; altFormats takes the
     * detail's m_formats list.
     */
    public List<VideoFormat> formats;
    public List<VideoFormat> altFormats;

    public IFunVideoController videoController;

    public View rootView;

    /**
     * loadingMore stops a second page request from starting while one is in flight; endReached
     * stops paging for good once a page comes back empty or without a cursor.
     */
    public boolean loadingMore;
    public boolean endReached;

    /**
     * Cursor pair sent with every related-videos request; both start empty for the first page and
     * are only replaced by non-empty values from a response.
     */
    public String maxCursor = "";
    public String typeCode = "";

    public boolean pendingFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a Fragment must return its view unattached; the container
        // adds it.
        rootView = inflater.inflate(R.layout.fragment_detail_list, container, false);
        // If the host activity is already going away, the view is returned with every view field
        // left null; onActivityCreated makes the same check and returns before bindVideoInfo can
        // touch them.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return rootView;
        }

        recyclerView = rootView.findViewById(R.id.rcy_detail_about);
        emptyLayout = rootView.findViewById(R.id.ll_all_no_search);
        // Inflated with no parent so the adapter can attach it later as part of the list.
        headerView = View.inflate(getActivity(), R.layout.item_detail_top, null);
        dataLayout = headerView.findViewById(R.id.rl_data);
        videoPlayer = headerView.findViewById(R.id.video_player);
        loadingLayout = headerView.findViewById(R.id.ll_loading);
        noAboutLayout = headerView.findViewById(R.id.ll_no_about);
        progressFrame = headerView.findViewById(R.id.fl_prb);
        foldButton = headerView.findViewById(R.id.iv_fold);
        titleView = headerView.findViewById(R.id.tv_title);
        // Channel views are only looked up when the login flag is set, and bindVideoInfo only
        // touches them under the same flag.
        if (DownloadConfig.isLogin) {
            channelIconView = headerView.findViewById(R.id.iv_detail_channel);
            channelNameView = headerView.findViewById(R.id.tv_detail_channel);
        }

        playNumIconView = headerView.findViewById(R.id.iv_detail_num);
        playNumView = headerView.findViewById(R.id.tv_detail_play_num);
        durationIconView = headerView.findViewById(R.id.iv_detail_duration);
        durationView = headerView.findViewById(R.id.tv_detail_duration);
        TextView shareView = headerView.findViewById(R.id.tv_detail_share);
        collectionButton = headerView.findViewById(R.id.tv_detail_collection);
        downloadButton = headerView.findViewById(R.id.tv_detail_download);

        noSearchLayout = headerView.findViewById(R.id.ll_no_search);

        masterLayout = headerView.findViewById(R.id.rl_master);
        masterLogoView = headerView.findViewById(R.id.iv_master_logo);
        masterNameView = headerView.findViewById(R.id.tv_master_name);
        masterSubView = headerView.findViewById(R.id.tv_master_sub);

        descriptionView = headerView.findViewById(R.id.tv_detail_description);
        pubDateView = headerView.findViewById(R.id.tv_pubDate);
        View lineView = headerView.findViewById(R.id.v4_line);

        // The fold listener also gets the divider line; the other three listeners get only the
        // fragment.
        foldButton.setOnClickListener(new DetailFoldClickListener(this, lineView));
        collectionButton.setOnClickListener(new DetailFavoriteClickListener(this));
        downloadButton.setOnClickListener(new DetailDownloadClickListener(this));
        shareView.setOnClickListener(new DetailShareClickListener(this));

        // Download stays disabled until a stream is known: after a successful parse in mode 1, or
        // unconditionally in mode 2.
        downloadButton.setEnabled(false);

        // videoController stays null when there is no context; otherwise gestures are on,
        // orientation switching is off and the play-icon type is set to 1.
        if (getContext() != null) {
            videoController = new IFunVideoController<>(getContext());
            videoController.setIsGestureEnabled(true);
            videoController.setEnableOrientation(false);
            videoController.setPlayIconShowType(1);
        }
        return rootView;
    }

    /**
     * 绑定videoInfo中数据信息
     */
    public void bindVideoInfo() {
        // With no video there is nothing to request, so the grid is hidden, the empty layout is
        // shown, and no network call or history write happens.
        if (videoInfo == null) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Each text field is only overwritten when the value is non-empty, so the layout's default
        // text stays otherwise.
        if (!TextUtils.isEmpty(videoInfo.title)) {
            titleView.setText(videoInfo.title);
        }

        if (!TextUtils.isEmpty(videoInfo.description)) {
            descriptionView.setText(videoInfo.description);
        }

        if (!TextUtils.isEmpty(videoInfo.pubDate)) {
            pubDateView.setText(videoInfo.pubDate);
        }

        if (DownloadConfig.isLogin) {
            if (!TextUtils.isEmpty(videoInfo.channelIcon)) {
                String channelIcon = videoInfo.channelIcon;
                // Glide refuses to start a load for a destroyed activity, so the image is only
                // requested while the activity is alive.
                if (getActivity() != null && !getActivity().isDestroyed() && channelIcon != null) {
                    Glide.with(getActivity()).asBitmap().load(channelIcon)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(channelIconView);
                }
            }

            // Icon and name are shown or hidden together, decided by the channel name alone.
            if (!TextUtils.isEmpty(videoInfo.channel)) {
                channelNameView.setVisibility(View.VISIBLE);
                channelIconView.setVisibility(View.VISIBLE);
                channelNameView.setText(videoInfo.channel);
            } else {
                channelNameView.setVisibility(View.GONE);
                channelIconView.setVisibility(View.GONE);
            }
        }

        // downloadCnt is displayed in the play-count slot, with its icon hidden along with it when
        // empty.
        if (!TextUtils.isEmpty(videoInfo.downloadCnt)) {
            playNumView.setVisibility(View.VISIBLE);
            playNumIconView.setVisibility(View.VISIBLE);
            playNumView.setText(videoInfo.downloadCnt);
        } else {
            playNumView.setVisibility(View.GONE);
            playNumIconView.setVisibility(View.GONE);
        }

        // Empty or "0" hides the duration; a decimal value is cut at the dot before parsing, e.g.
        // "125.7" becomes "125" and then 125L goes to MediaUtils.formatDuration.
        if (!TextUtils.isEmpty(videoInfo.duration) && !"0".equals(videoInfo.duration)) {
            durationView.setVisibility(View.VISIBLE);
            durationIconView.setVisibility(View.VISIBLE);
            if (videoInfo.duration.contains(".")) {
                durationView.setText(MediaUtils.formatDuration(Long.parseLong(videoInfo.duration.substring(0, videoInfo.duration.indexOf(".")))));
            } else {
                durationView.setText(MediaUtils.formatDuration(Long.parseLong(videoInfo.duration)));
            }
        } else {
            durationView.setVisibility(View.GONE);
            durationIconView.setVisibility(View.GONE);
        }

        // When the channel id is not known yet, the mode 1 parse result may supply it and load the
        // card then.
        if (!TextUtils.isEmpty(videoInfo.channelId)) {
            //详个人主页信息
            loadChannelInfo(videoInfo.channelId, videoInfo.channel);
        }

        // One repository record per page url holds both the favorite and history flags; a record
        // marked collected gets invite_color with the collected icon, any other case gets the
        // neutral color and icon.
        CollectOrHistoryInfo collectInfo = VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (collectInfo != null) {
            int color, resId;
            color = collectInfo.isCollect ? R.color.invite_color : R.color.selector_text_color;
            resId = collectInfo.isCollect ? R.drawable.icon_collected : R.drawable.icon_no_collect;
            updateCollectionButton(color, resId);
        } else {
            updateCollectionButton(R.color.selector_text_color, R.drawable.icon_no_collect);
        }

        updateDownloadButton(videoInfo.pageUrl);

        // A finished local download takes priority: the spinner is hidden and playback starts from
        // disk before any remote stream is fetched.
        String videoPath;
        VideoInfo downloadInfo = VideoRepository.getFinishedVideoByUrl(videoInfo.pageUrl);
        if (downloadInfo != null) {
            progressFrame.setVisibility(View.GONE);
            boolean isM3U8 = downloadInfo.isM3u8;
            videoPath = downloadInfo.path;
            String thumbnail = downloadInfo.thumbnail;
            if (isM3U8) {
                // HLS downloads are not played directly; PlaybackResolver resolves the path and
                // DetailParseListener receives the result with this fragment, the record and its
                // thumbnail.
                PlaybackResolver.resolve(getActivity(), videoPath, new DetailParseListener(this, downloadInfo, thumbnail));
            } else {
                try {
                    // The path becomes a file: URI and is decoded back so the player gets a plain
                    // URI; '+' is escaped first so URLDecoder keeps it instead of turning it into
                    // a space, e.g. "/v/a+b c.mp4" gives "file:/v/a+b%20c.mp4", then
                    // "file:/v/a%2Bb%20c.mp4", then "file:/v/a+b c.mp4".
                    videoPath = URLDecoder.decode(new File(videoPath).toURI().toString().replace("+", "%2B"), "UTF-8");
                    playVideo(downloadInfo, videoPath);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //进入模式为1时做解析逻辑
        if (playMode == 1) {
            //预加载播放素材
            DataLoader.parseVideo(videoInfo.pageUrl, videoInfo, "key_parser_pre_play_remote", new ActionListener() {
                @Override
                public void onStatus(boolean success, String errorMessage, String from) {
                    dataLayout.setVisibility(View.GONE);
                    noSearchLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(VideoDetail detail) {
                    // The result can arrive after the user left, so views are only touched while
                    // the activity is alive.
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }

                    // A parse result means formats exist, so the download button becomes usable
                    // and both format lists are kept on the fragment for the click listeners.
                    downloadButton.setEnabled(true);
                    formats = detail.formats;
                    altFormats = detail.m_formats;

                    String videoUrl;
                    String thumbnail;
                    // Description is filled from the parse only when videoInfo had none; if
                    // neither a description nor a publish date exists, the fold button is hidden
                    // since there is nothing to expand.
                    if (TextUtils.isEmpty(videoInfo.description)) {
                        if (!TextUtils.isEmpty(detail.description)) {
                            videoInfo.description = detail.description;
                            descriptionView.setText(videoInfo.description);
                        } else if (TextUtils.isEmpty(videoInfo.pubDate)) {
                            foldButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Fills a missing channel id from the parse and loads the channel card with
                    // it.
                    if (TextUtils.isEmpty(videoInfo.channelId)) {
                        videoInfo.channelId = detail.channelId;
                        loadChannelInfo(videoInfo.channelId, videoInfo.channel);
                    }

                    // The first format's url becomes the stream; it is only auto-played when no
                    // local download is already playing.
                    if (detail.formats != null && detail.formats.size() > 0 && detail.formats.get(0) != null && !TextUtils.isEmpty(detail.formats.get(0).url)) {
                        videoInfo.url = detail.formats.get(0).url;
                        if (downloadInfo == null) {
                            progressFrame.setVisibility(View.GONE);
                            videoUrl = videoInfo.url;
                            thumbnail = videoInfo.thumbnail;
                            playVideo(videoInfo, videoUrl);
                        }
                    } else {
                        // No usable first format means nothing to play, so the not-found layout
                        // replaces the data area.
                        dataLayout.setVisibility(View.GONE);
                        noSearchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (playMode == 2) {
            String videoUrl;
            String thumbnail;
            // Mode 2 already carries its url: play it unless a local copy is playing; an empty url
            // shows the not-found layout.
            if (downloadInfo == null && !TextUtils.isEmpty(videoInfo.url)) {
                progressFrame.setVisibility(View.GONE);
                videoUrl = videoInfo.url;
                thumbnail = videoInfo.thumbnail;
                playVideo(videoInfo, videoUrl);
            } else if (TextUtils.isEmpty(videoInfo.url)) {
                dataLayout.setVisibility(View.GONE);
                noSearchLayout.setVisibility(View.VISIBLE);
            }
            // Unlike mode 1, download is enabled here without waiting for any result.
            downloadButton.setEnabled(true);
        }
        //列表数据
        DataLoader.loadRelatedVideos(typeCode, maxCursor, videoInfo.title, videoInfo.masterId, new DetailListener() {
            @Override
            public void onEmpty() {
                // Both the empty callback and an unusable response end in the same "no related
                // videos" layout.
                loadingLayout.setVisibility(View.GONE);
                noAboutLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(FeedPageResponse feedResponse) {
                loadingLayout.setVisibility(View.GONE);
                // The response is usable only if its first section exists and has at least one
                // item; only that first section is read.
                if (feedResponse.data == null || feedResponse.data.list == null || feedResponse.data.list.size() <= 0
                        || feedResponse.data.list.get(0) == null
                        || feedResponse.data.list.get(0).itemInfos == null || feedResponse.data.list.get(0).itemInfos.size() <= 0) {
                    noAboutLayout.setVisibility(View.VISIBLE);
                    return;
                }

                FeedSection section = feedResponse.data.list.get(0);

                // Cursor and type code are kept for the scroll listener's next request.
                if (!TextUtils.isEmpty(section.maxCursor)) {
                    maxCursor = section.maxCursor;
                }

                if (!TextUtils.isEmpty(section.typeCode)) {
                    typeCode = section.typeCode;
                }

                // The adapter was built in onActivityCreated before this call, so it is normally
                // set; the first page replaces any items rather than appending.
                if (adapter != null) {
                    List<VideoItem> items = section.itemInfos;
                    if (adapter.items != null) {
                        adapter.items.clear();
                    } else {
                        adapter.items = new ArrayList<>();
                    }
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //添加浏览记录
        CollectOrHistoryInfo history = VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (history != null) {
            if (history.isHistory) {
                return;
            }
        } else {
            if (TextUtils.isEmpty(videoInfo.pageUrl)) {
                return;
            }
            history = new CollectOrHistoryInfo();
            history.thumbnail = videoInfo.thumbnail;
            history.pageUrl = videoInfo.pageUrl;
            history.title = videoInfo.title;
            history.duration = videoInfo.duration;
            history.downloadCnt = videoInfo.downloadCnt;
            history.channelId = videoInfo.channelId;
            history.masterId = videoInfo.masterId;
            history.pubDate = videoInfo.pubDate;
            history.channelIcon = videoInfo.channelIcon;
            history.channel = videoInfo.channel;
            history.description = videoInfo.description;
        }
        // Saved in the same record that holds the favorite state, so the favorite flag of an
        // existing record is kept.
        history.isHistory = true;
        VideoRepository.putCollect(history);
    }

    /**
     * 展示视频播放信息
     *
     * @param videoInfo videoInfo
     * @param url       播放地址
     */
    public final void playVideo(VideoInfo videoInfo, String url) {
        // The video info and url must be set before start so the player has a source to begin.
        videoPlayer.setVideoInfo(videoInfo);
        videoPlayer.setUrl(url);
        videoPlayer.start();
    }

    /**
     * 设置详情页视频信息
     *
     * @param videoInfo  视频基本信息
     * @param enterModel 页面进入模式
     */
    public void setVideoInfo(VideoInfo videoInfo, int enterModel) {
        // Must run before onActivityCreated, because bindVideoInfo reads both fields there.
        this.videoInfo = videoInfo;
        this.playMode = enterModel;
    }

    /**
     * Lets the host supply formats up front; a mode 1 parse result overwrites both lists.
     */
    public void setFormats(List<VideoFormat> formats, List<VideoFormat> altFormats) {
        this.formats = formats;
        this.altFormats = altFormats;
    }

    public void loadChannelInfo(String channelId, final String channelName) {
        // Requests the channel behind the given id and fills the master card from the first item
        // of the first section.
        DataLoader.requestChannelInfo(channelId, channelName, new PlayInfoListener() {
            @Override
            public void onEmpty() {
                // No channel data hides the whole card.
                masterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(FeedResponse feedResponse) {
                // Views are only touched while the fragment still has an activity.
                if (getActivity() == null) return;

                if (feedResponse.data != null
                        && feedResponse.data.list != null
                        && feedResponse.data.list.size() > 0) {
                    FeedSection section = feedResponse.data.list.get(0);

                    final VideoItem item;
                    if (section != null && section.itemInfos != null
                            && section.itemInfos.size() > 0
                            && section.itemInfos.get(0) != null) {
                        item = section.itemInfos.get(0);
                        // The avatar is circle-cropped, with the same placeholder used while
                        // loading, on error, and when there is no thumbnail.
                        if (!TextUtils.isEmpty(item.thumbnail)) {
                            if (getActivity() != null && !getActivity().isDestroyed()
                                    && !getActivity().isFinishing()) {
                                CircleCrop circleCrop = new CircleCrop();
                                Glide.with(getActivity()).asBitmap().load(item.thumbnail)
                                        .placeholder(R.drawable.icon_photo_placeholder)
                                        .error(R.drawable.icon_photo_placeholder)
                                        .apply(new RequestOptions().transform(circleCrop))
                                        .into(masterLogoView);
                            }
                        } else {
                            masterLogoView.setImageResource(R.drawable.icon_photo_placeholder);
                        }
                        // The subscriber count is grouped and put into the master_sub_count
                        // string, e.g. "1234567" becomes "1,234,567" under a comma-grouping
                        // locale; any exception, such as a non-numeric count, is swallowed and
                        // leaves the previous subscriber text in place.
                        try {
                            if (item.channelInfo != null) {
                                if (!TextUtils.isEmpty(item.channelInfo.subscriberCount)) {
                                    DecimalFormat df = new DecimalFormat("#,###");
                                    String format = df.format(Long.parseLong(item.channelInfo.subscriberCount));
                                    format = String.format(getActivity().getResources().getString(R.string.master_sub_count), format);
                                    masterSubView.setText(format);
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The card only becomes visible once a usable first item exists; otherwise
                        // it keeps its layout visibility.
                        masterNameView.setText(item.title);
                        masterLayout.setVisibility(View.VISIBLE);
                        masterLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the channel only works inside SearchActivity; in any
                                // other host the click does nothing.
                                if (getActivity() instanceof SearchActivity) {
                                    ((SearchActivity) getActivity()).showChannel(item);
                                    Analytics.logEvent((Context) getActivity(), "channel_detail_open");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one analytics event each time the fragment is created with an activity.
        if (getActivity() != null) {
            Analytics.logEvent((Context) getActivity(), "open_video_detail");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same lifetime check as onCreateView, whose early return leaves the view fields null.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        // The adapter receives the header view so the detail section sits at the top of the grid;
        // the grid has two columns.
        adapter = new SearchResultAdapter2(getActivity(), 1, headerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Scroll-driven paging: a new page is requested when scrolling stops at the last item
        // after a downward scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the direction of the most recent onScrolled call and is read when scrolling
            // settles.
            boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // GridLayoutManager extends LinearLayoutManager, so this cast succeeds for the
                // manager set above.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // All must hold: the last item is visible, the last move was downward, no
                    // request is in flight and the end was not reached; e.g. with 21 items,
                    // position 20 being visible qualifies.
                    if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1 && scrolledDown && !loadingMore && !endReached) {
                        SearchResultAdapter2 adapter = DetailFragment.this.adapter;
                        if (adapter == null) return;
                        // Set before the request and cleared in both callbacks, so overlapping
                        // scroll stops start only one request.
                        loadingMore = true;
                        adapter.updateFooterState(1);
                        // Sends the cursor pair stored by the previous page so the server returns
                        // the next one.
                        DataLoader.loadRelatedVideos(typeCode, maxCursor, videoInfo.title, videoInfo.masterId, new DetailListener() {
                            @Override
                            public void onEmpty() {
                                // An empty result only resets the footer and leaves endReached
                                // false, so a later scroll can try again.
                                loadingMore = false;
                                if (DetailFragment.this.adapter != null) {
                                    DetailFragment.this.adapter.updateFooterState(4);
                                }
                            }

                            @Override
                            public void onSuccess(FeedPageResponse feedResponse) {
                                // Cleared before the activity check so paging is never left locked
                                // if the fragment was detached meanwhile.
                                loadingMore = false;
                                if (getActivity() == null) return;

                                if (feedResponse.data != null && feedResponse.data.list != null
                                        && feedResponse.data.list.size() > 0
                                        && feedResponse.data.list.get(0) != null
                                        && feedResponse.data.list.get(0).itemInfos != null
                                        && feedResponse.data.list.get(0).itemInfos.size() > 0) {
                                    FeedSection section = feedResponse.data.list.get(0);

                                    if (!TextUtils.isEmpty(section.typeCode)) {
                                        typeCode = section.typeCode;
                                    }

                                    // A page without a cursor is the last one: endReached is set
                                    // and the footer changes, but this page's items are still
                                    // appended below.
                                    if (!TextUtils.isEmpty(section.maxCursor)) {
                                        maxCursor = section.maxCursor;
                                    } else {
                                        endReached = true;
                                        if (DetailFragment.this.adapter != null) {
                                            DetailFragment.this.adapter.updateFooterState(2);
                                        }
                                    }

                                    if (DetailFragment.this.adapter != null) {
                                        List<VideoItem> items = section.itemInfos;
                                        // Later pages append to the first page's items and are
                                        // skipped if that list was never created.
                                        if (DetailFragment.this.adapter.items != null) {
                                            DetailFragment.this.adapter.items.addAll(items);
                                            DetailFragment.this.adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // An empty or unusable page also ends paging.
                                    if (DetailFragment.this.adapter != null) {
                                        endReached = true;
                                        DetailFragment.this.adapter.updateFooterState(2);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the direction for onScrollStateChanged; any positive dy counts as
                // downward.
                scrolledDown = dy > 0;
                if (getContext() != null && headerView != null) {
                    ViewGroup parent = (ViewGroup) headerView.getParent();
                    if (parent != null) {
                        float parentTop = parent.getTop();
                        final float maxHeight = getContext().getResources().getDimension(R.dimen.base202dp);
                    }
                }
            }
        });

        // Runs last so the adapter already exists when the first related-videos page arrives.
        bindVideoInfo();
    }

    /**
     * 更新收藏操作
     */
    public final void updateCollectionButton(int color, int resId) {
        // setCompoundDrawables uses the drawable's bounds, so they are set from its minimum size;
        // the icon is placed above the text.
        collectionButton.setTextColor(getResources().getColor(color));
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        collectionButton.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.base2dp));
        collectionButton.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 更新下载按钮
     */
    public void updateDownloadButton(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) && !isAdded()) {
            return;
        }

        // The button is null until onCreateView has looked it up, so calls made before that do
        // nothing.
        if (downloadButton != null) {
            int text;
            Drawable drawable;
            if (VideoRepository.getVideoByUrl(pageUrl) != null) {
                downloadButton.setTextColor(getResources().getColor(R.color.download_bg));
                drawable = getResources().getDrawable(R.drawable.icon_detail_download_finish);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                downloadButton.setCompoundDrawables(null, drawable, null, null);
                downloadButton.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.base2dp));
                text = R.string.downloaded_str;
            } else {
                downloadButton.setTextColor(getResources().getColor(R.color.selector_text_color));
                drawable = getResources().getDrawable(R.drawable.icon_detail_download);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                downloadButton.setCompoundDrawables(null, drawable, null, null);
                downloadButton.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.base2dp));
                text = R.string.text_download;
            }
            downloadButton.setText(getString(text));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // The player is released whenever the fragment is paused.
            videoPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().unregister(this);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // In SearchActivity the activity title shows the video's title whenever the fragment
        // starts.
        if (getActivity() instanceof SearchActivity) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.title)) {
                ((SearchActivity) getActivity()).setTitle(videoInfo.title);
            }
        }
        // Any exception from pausing the player is ignored so onStart always completes.
        try {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyEvent event) {
    }
}
