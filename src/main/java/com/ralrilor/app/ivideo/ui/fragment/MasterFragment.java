/*
 * Shows the detail page for one master VideoItem: header images and texts, an embedded player, and
 * a two-column grid of related items. onActivityCreated fills the header from masterInfo and
 * requests the first page with an empty cursor. MasterListCallback then fills the grid, player and
 * download button, and scrolling fetches further pages with nextCursor until reachedEnd. Every
 * request Call goes into pendingRequests and is cancelled in onDestroyView. onPause pauses
 * playback unless it is floating and remembers this, onResume restarts it, and EventBus
 * registration follows the same pair.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.cache.event.EmptyEvent;
import app.cache.network.listener.PlayInfoFallbackListener;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedResponseLegacy;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.decor.GridSpacingItemDecoration;
import app.media.util.FloatingVideoManager;
import app.media.util.PictureLoader;
import app.ui.adapter.SearchResultAdapter;
import app.ui.callback.LoadMoreCallback;
import app.ui.listener.ExpandDescriptionClickListener;
import app.ui.listener.MasterTitleClickListener;
import app.videodetail.player.PlayCompleteCallback;

import app.data.loader.DataLoader;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;
import com.ralrilor.app.ivideo.ui.videoplayer.CustomVideoView;
import com.ralrilor.app.ivideo.ui.videoplayer.IFunVideoController;
import com.ralrilor.common.videoplayer.ui.VideoView;

import retrofit2.Call;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MasterFragment extends Fragment implements PlayCompleteCallback {

    public static final String TAG = MasterFragment.class.getSimpleName();

    public ImageView bgImage, logoImage, expandButton,downloadButton;
    public TextView subCountText, nameText, titleText, descriptionText, durationText, playCountText;
    public RecyclerView recyclerView;
    public LinearLayout aboutLayout, loadingLayout;
    public ImageView channelIcon,playCountIcon,durationIcon;
    public TextView channelText;
    public SearchResultAdapter adapter;
    /**
     * Stops overlapping page requests. It is set before a page request and cleared in both of that
     * request's callbacks.
     */
    public boolean loadingMore = false;
    /**
     * nextCursor holds the maxCursor of the last page received and is sent as the cursor of the
     * next page request. videoUrl is written by MasterListCallback from the item's video URL.
     */
    public String nextCursor, videoUrl;
    /**
     * Once true, scroll loading stops; nothing in this class sets it back to false.
     */
    public boolean reachedEnd = false;
    /**
     * Created in onCreateView. Each loader call made by this fragment and its callbacks is added
     * here so it can be cancelled together with the view.
     */
    public List<Call>pendingRequests;
    /**
     * Must be set through setMasterInfo before onActivityCreated; if it is null there, the header
     * binding and the first page request are both skipped.
     */
    public VideoItem masterInfo;
    public CustomVideoView videoView;
    public IFunVideoController videoController;
    /**
     * Records that onPause paused a playing video, so onResume or onComplete restarts it and then
     * clears the flag.
     */
    public boolean resumeOnStart;
    /**
     * Cancelled and cleared in onPause, but only when the host is SearchActivity.
     */
    public ThreadUtils.Task pendingSearchTask;
    /**
     * Filled by FormatsCallback from the parse result and copied to SearchActivity by
     * DownloadMenuItemListener before a download.
     */
    public List<VideoDetail.VideoFormat> formats, altFormats;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_detail, container, false);
        // Without an activity, the view is returned unbound: every view field and pendingRequests
        // stay null, which the null check in onDestroyView allows for.
        if (getActivity() == null) return rootView;
        pendingRequests = new ArrayList<>();
        bgImage = rootView.findViewById(R.id.iv_master_bg);
        logoImage = rootView.findViewById(R.id.iv_master_logo);
        nameText = rootView.findViewById(R.id.tv_master_name);
        subCountText = rootView.findViewById(R.id.tv_master_sub);
        descriptionText = rootView.findViewById(R.id.tv_master_description);
        videoView = rootView.findViewById(R.id.video_view);
        downloadButton = rootView.findViewById(R.id.iv_download);
        titleText = rootView.findViewById(R.id.tv_title);
        // The channel views are looked up only when logged in, and MasterListCallback writes to
        // them only under the same flag.
        if (DownloadConfig.isLogin) {
            channelIcon = rootView.findViewById(R.id.iv_detail_channel);
            channelText = rootView.findViewById(R.id.tv_detail_channel);
        }
        playCountText = rootView.findViewById(R.id.tv_detail_play_num);
        durationText = rootView.findViewById(R.id.tv_detail_duration);
        playCountIcon = rootView.findViewById(R.id.iv_master_num);
        durationIcon = rootView.findViewById(R.id.iv_master_duration);
        recyclerView = rootView.findViewById(R.id.rcv_about);
        aboutLayout = rootView.findViewById(R.id.ll_about);
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        expandButton = rootView.findViewById(R.id.iv_master_right);
        titleText.setOnClickListener(new MasterTitleClickListener(this));
        if (getContext() != null) {
            // The controller exists only when a context is available; the callbacks that read its
            // thumbnail view depend on this.
            videoController = new IFunVideoController<>(getContext());
            // 禁用滑动
            videoController.setIsGestureEnabled(false);
            // Screen rotation is turned off as well, and the play icon is given show type 1.
            videoController.setEnableOrientation(false);
            videoController.setPlayIconShowType(1);
            videoView.setVideoController(videoController);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) return;
        // The adapter and the grid both use 2 columns; the spacing decoration matches this with
        // base12dp gaps.
        adapter = new SearchResultAdapter(getActivity(), 2);
        final GridLayoutManager layoutManger = new GridLayoutManager(getActivity(), 2);
        // Caches span indices in the layout manager's span lookup, so positions are not worked out
        // again while scrolling.
        layoutManger.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(2, (int) getActivity().getResources().getDimension(R.dimen.base12dp), false);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(adapter);
        if (masterInfo != null) {
            if (masterInfo.channelInfo != null) {
                if (!TextUtils.isEmpty(masterInfo.channelInfo.bannerMobileImageUrl)) {
                    loadImage(masterInfo.channelInfo.bannerMobileImageUrl, bgImage, true);
                } else
                    bgImage.setImageResource(R.drawable.placeholder);
                // The player's tag is set to masterInfo here, and again in setMasterInfo and
                // onEvent.
                videoView.setTag(masterInfo);
                try {
                    if (!TextUtils.isEmpty(masterInfo.channelInfo.subscriberCount) && getActivity() != null) {
                        // The subscriber count is formatted with grouping, so "1234567" becomes
                        // "1,234,567" inside the master_sub_count text. A non-numeric count throws
                        // NumberFormatException, which is caught, and the text is left unchanged.
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        String sub_Num = String.format(getActivity().getResources().getString(R.string.master_sub_count),
                                decimalFormat.format(Long.parseLong(masterInfo.channelInfo.subscriberCount)));
                        subCountText.setText(sub_Num);
                    }
                } catch (Exception ignored) {

                }

            }
            if (!TextUtils.isEmpty(masterInfo.thumbnail) && getActivity() != null) {
                PictureLoader.LoaderHolder.ImageLoader.load(masterInfo.thumbnail, logoImage);
            } else
                logoImage.setImageResource(R.drawable.icon_photo_placeholder);

            nameText.setText(masterInfo.title);
            // 描述
            if (!TextUtils.isEmpty(masterInfo.description)) {
                // Without a description the expand button is made INVISIBLE rather than GONE, so
                // it keeps its space in the layout.
                expandButton.setVisibility(View.VISIBLE);
                descriptionText.setText(masterInfo.description);
                expandButton.setOnClickListener(new ExpandDescriptionClickListener(this));
            } else
               expandButton.setVisibility(View.INVISIBLE);
            // The first page uses an empty cursor. Its callback replaces the adapter's items and
            // sets nextCursor for the pages that follow.
            Call cancelable = DataLoader.loadPlayInfo("", masterInfo.uid, "", new MasterListCallback(this));
            pendingRequests.add(cancelable);
        }
        // The scroll listener is added even when masterInfo is null.
        recyclerView.addOnScrollListener(new LoadMoreCallback() {
            @Override
            public void onLoadMore(int position) {
                if (!loadingMore && !reachedEnd && adapter != null) {
                    loadingMore = true;
                    // 先显示正在加载 more
                    adapter.updateFooter(1);
                    // Requests the next page with the cursor saved from the previous page. Results
                    // are appended to the existing items, not put in their place.
                    Call cancelable = DataLoader.loadPlayInfo(nextCursor, masterInfo.uid, "", new PlayInfoFallbackListener() {
                        @Override
                        public void onEmpty() {
                            // An empty response clears loadingMore and shows footer state 4.
                            // reachedEnd is not set, so a later scroll tries again.
                            loadingMore = false;
                            if (adapter != null) {
                                adapter.updateFooter(4);
                            }
                        }

                        @Override
                        public void onSuccess(FeedResponseLegacy result) {
                            // loadingMore is cleared before the activity check, so a later attach
                            // is not blocked by a request that finished while detached.
                            loadingMore = false;
                            if (getActivity() == null) return;
                            // A response with no list ends paging for good and shows footer state
                            // 2.
                            if (result.data == null || result.data.list == null || result.data.list.size() <= 0) {
                                if (adapter != null) {
                                    reachedEnd = true;
                                    adapter.updateFooter(2);
                                }
                                return;
                            }
                            final FeedSection feedSection = result.data.list.get(0);
                            // A missing cursor ends paging, but any items on this page are still
                            // appended below.
                            if (!TextUtils.isEmpty(feedSection.maxCursor))
                                nextCursor = feedSection.maxCursor;
                            else {
                                reachedEnd = true;
                                if (adapter != null) adapter.updateFooter(2);
                            }


                            // A page with no items shows the end footer and returns without
                            // touching the list.
                            if (feedSection.itemInfos == null || feedSection.itemInfos.size() <= 0) {
                                if (adapter != null) {
                                    adapter.updateFooter(2);
                                }
                                return;
                            }

                            if (adapter != null) {
                                List<VideoItem> infos = feedSection.itemInfos;
                                // Items are appended only if the list already exists;
                                // MasterListCallback creates it when the first page arrives.
                                if (adapter.items != null) {
                                    adapter.items.addAll(infos);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    pendingRequests.add(cancelable);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroyView() {
        // The list is null when onCreateView returned before binding.
        if (pendingRequests != null) {
            for (Call cancelable:pendingRequests){
                cancelable.cancel();
            }
        }
        if (videoView != null) {
            videoView.w();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the register call in onResume, so events arrive only while
        // the fragment is resumed.
        EventBus.getDefault().unregister(this);
        if (getActivity() instanceof SearchActivity) {
             if (pendingSearchTask != null) {
                pendingSearchTask.cancel();
                pendingSearchTask = null;
            }
        }
        super.onPause();

        // If the video has gone to the floating window, it keeps playing and resumeOnStart is left
        // unset.
        if (videoView != null && videoView.isPlaying()) {
            if (FloatingVideoManager.getInstance().isFloating()) {
                return;
            }
            videoView.pause();
            resumeOnStart = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the floating window closes that window, clears resumeOnStart, and takes
        // the same player step as the resume branch below.
        if (FloatingVideoManager.getInstance().isFloating()) {
            FloatingVideoManager manager = FloatingVideoManager.getInstance();
            VideoView video = manager.floatingVideoView;
            if (video != null) {
                manager.closeFloating(video);
            }
            resumeOnStart = false;
            videoView.o();
        } else if (resumeOnStart && !videoView.isPlaying()) {
            resumeOnStart = false;
            videoView.o();
        }
        // The check is needed because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * 异步 加载 数据
     *
     * @param url
     * @param imageView
     */
    public void loadImage(String url, ImageView imageView, boolean withCrossFade) {
        // Image loads are skipped when the activity is gone or destroyed.
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        // The cross-fade load is used for the banner, and the placeholder load for the channel
        // icon.
        if (withCrossFade) {
            PictureLoader.LoaderHolder.ImageLoader.loadWithCrossFade(url, imageView);
        } else {
            PictureLoader.LoaderHolder.ImageLoader.loadWithPlaceholder(url, imageView,
                    R.drawable.placeholder, R.drawable.placeholder);
        }
    }

    public final void setVideoThumb(ImageView thumbImageView, String thumb) {
        if (thumbImageView == null) return;
        String logMessage = "setVideoThumb: \tthumbnail\t" + thumb;
        // The corner radius is the base16dp dimension converted to whole pixels.
        int radius = (int) Utils.getApp().getResources().getDimension(R.dimen.base16dp);
        PictureLoader.LoaderHolder.ImageLoader.loadRounded(thumb, thumbImageView, radius, 1, true);
    }

    /**
     * Static access point used by DownloadMenuItemListener; it calls buildVideoInfo on the given
     * fragment.
     */
    public static VideoInfo toVideoInfo(MasterFragment masterFragment, FeedSection feedSection) {
        return masterFragment.buildVideoInfo(feedSection);
    }

    public CustomVideoView getVideoView() {
        return videoView;
    }

    public boolean isFullScreen() {
        if (videoView.d()) {
            return videoController.l();
        }
        return false;
    }

    public void pauseVideo() {
        if (videoView == null) return;
        if (videoView.isPlaying()) videoView.pause();

    }

    /**
     * feedSection.item must not be null. Its channel, video and channelInfo parts are optional and
     * leave their fields unset when absent. The duration is turned into text, so 125 becomes
     * "125".
     */
    public final VideoInfo buildVideoInfo(FeedSection feedSection) {
        VideoInfo mVideoInfo = new VideoInfo();
        mVideoInfo.title = feedSection.item.title;
        mVideoInfo.thumbnail = feedSection.item.thumbnail;
        mVideoInfo.description = feedSection.item.description;
        mVideoInfo.pubDate = feedSection.item.pubDate;
        mVideoInfo.masterId = feedSection.item.uid;
        if (feedSection.item.channel != null) {
            mVideoInfo.channel = feedSection.item.channel.channel;
            mVideoInfo.channelIcon = feedSection.item.channel.channelIcon;
        }
        if (feedSection.item.video != null) {
            mVideoInfo.pageUrl = feedSection.item.video.url;
            mVideoInfo.duration = feedSection.item.video.duration + "";
            mVideoInfo.downloadCnt = feedSection.item.video.downloadCnt;
        }
        if (feedSection.item.channelInfo != null) {
            mVideoInfo.channelId = feedSection.item.channelInfo.channelId;
        }
        return mVideoInfo;
    }

    /**
     * This may run before the view exists. In that case only the field is stored, and
     * onActivityCreated sets the tag later.
     */
    public void setMasterInfo(VideoItem youtubeItem) {
        masterInfo = youtubeItem;
        if (videoView != null) videoView.setTag(youtubeItem);
    }

    /**
     * Replaces the player's source and starts it. It is called by FormatsCallback with a remote
     * URL, by MasterListCallback with a local file URI, and by PlayUrlCallback with a resolved
     * path.
     */
    public final void playUrl(String url) {
        videoView.setUrl(url);
        videoView.start();
    }

    @Override
    public void onComplete() {
        // On completion, a pending resume from onPause is carried out first.
        if (resumeOnStart && !videoView.isPlaying()) {
            resumeOnStart = false;
            videoView.o();
        }
        // If the player is playing after this, it is handed to the floating window.
        if (videoView != null && videoView.isPlaying()) {
            //go to floating video
            FloatingVideoManager.getInstance().startFloating(getContext(), videoView, true);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyEvent event) {
        // Delivered on the main thread. Each EmptyEvent sets the player's tag back to masterInfo.
        videoView.setTag(masterInfo);
        boolean fromSearch = getActivity() instanceof SearchActivity;
    }


}
