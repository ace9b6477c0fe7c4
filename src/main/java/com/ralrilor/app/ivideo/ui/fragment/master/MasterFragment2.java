/*
 * Shows a channel's detail screen: a header with the channel banner, logo, subscriber count and a
 * foldable description, a featured video, and a two-column grid of the channel's videos that grows
 * page by page. The item to show is set through setItemInfo or restored from saved state, and
 * initData either redraws a cached first page or asks the DirectUrlPresenter for it. Feed pages
 * come back through showParseResult, which fills the featured video, keeps the paging cursor and
 * replaces or appends grid items. Video formats arrive through showVideoInfo and feed the header
 * download menu, while EventBus file-record events refresh the unfinished-download badge.
 */
package com.ralrilor.app.ivideo.ui.fragment.master;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.VideoDetail;
import app.data.model.dto.ChannelBrief;
import app.data.model.dto.FeedItemInfo;
import app.data.model.dto.FeedPage;
import app.data.model.dto.FeedResponseLegacy;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.data.model.dto.VideoSource;
import app.player.view.UrlPlayerView;
import app.player.presenter.ParsePresenter;
import app.player.presenter.impl.DirectUrlPresenter;
import app.cache.config.DownloadConfig;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;
import app.media.util.VideoRepository;
import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.widget.decoration.SpacingItemDecoration;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.adapter.MasterRecommendListAdapter;
import com.ralrilor.app.ivideo.ui.base.BaseActivity;
import com.ralrilor.app.ivideo.ui.base.BaseMvpFragement;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the UrlPlayerView for its own presenter and as the single click listener for the header
 * and toolbar buttons.
 */
public class MasterFragment2 extends BaseMvpFragement<UrlPlayerView, ParsePresenter<UrlPlayerView>> implements UrlPlayerView, View.OnClickListener {
    public static final String TAG = MasterFragment2.class.getSimpleName();


    public ImageView backButton;

    public ImageView downloadButton;
    public ImageView searchButton;
    public TextView titleText;

    public ImageView bannerImage;
    public ImageView logoImage;
    public TextView nameText;
    public TextView subCountText;
    public TextView descriptionText;

    public ImageView videoThumb;
    public ImageView moreButton;
    public TextView videoTitleText;
    public FrameLayout playLayout;

    public ImageView channelIcon;
    public TextView channelText;
    public TextView playCountText;
    public TextView durationText;
    public ImageView headerIcon1;
    public ImageView headerIcon2;
    public ImageView headerIcon3;
    public ImageView headerIcon4;

    public ImageView foldIcon;
    public ImageView durationIcon;
    public ImageView numIcon;


    public RecyclerView aboutList;
    public LinearLayout aboutLayout;
    public LinearLayout loadingLayout;

    /**
     * Paging cursor taken from the last section's maxCursor; the load-more listener sends it back
     * to request the next page.
     */
    public String cursor;
    public String videoUrl;

    //--------------------------------------------------------------------------
    public VideoItem itemInfo;
    /**
     * Kept across view recreation so the header inflated once can be reattached to the new grid.
     */
    public View headerView;

    /**
     * Video and format lists stored by showVideoInfo and read when the header download menu item
     * is picked.
     */
    public VideoInfo videoInfo;
    public List<VideoDetail.VideoFormat> infoListA;
    public List<VideoDetail.VideoFormat> infoListB;

    public MasterRecommendListAdapter recommendAdapter;
    /**
     * First feed section received, with later pages appended to its itemInfos, so a recreated view
     * can redraw every loaded item without a new request.
     */
    public FeedSection currentItemPage;
    public TextView downloadCountText;


    /**
     * The bundle carries no item; callers must call setItemInfo before the fragment initializes
     * its data.
     */
    public static MasterFragment2 newInstance() {
        Bundle bundle = new Bundle();
        MasterFragment2 fragment = new MasterFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_master_detail2;
    }

    @Override
    public void initView(View view) {
        // The header is inflated with the root as layout parent but not attached, so its layout
        // params fit the grid without it being added twice.
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_master_header,
                    (ViewGroup) view, false);
        }
        // On a recreated view the kept header still sits in the old list; Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }

        backButton = view.findViewById(R.id.iv_back_main);
        downloadButton = view.findViewById(R.id.iv_white_download);
        searchButton = view.findViewById(R.id.iv_search);
        downloadCountText = view.findViewById(R.id.download_count);
        titleText = view.findViewById(R.id.tv_title);
        bannerImage = headerView.findViewById(R.id.iv_master_bg);
        logoImage = headerView.findViewById(R.id.iv_master_logo);
        nameText = headerView.findViewById(R.id.tv_master_name);
        subCountText = headerView.findViewById(R.id.tv_master_sub);
        descriptionText = headerView.findViewById(R.id.tv_master_description);
        videoThumb = headerView.findViewById(R.id.iv_video_view);
        moreButton = headerView.findViewById(R.id.iv_download);
        playLayout = headerView.findViewById(R.id.fl_play);
        videoTitleText = headerView.findViewById(R.id.tv_master_video_title);
        // The channel row views are only looked up when logged in, and showParseResult only
        // touches them under the same check.
        if (DownloadConfig.isLogin) {
            channelIcon = headerView.findViewById(R.id.iv_detail_channel);
            channelText = headerView.findViewById(R.id.tv_detail_channel);
        }
        playCountText = headerView.findViewById(R.id.tv_detail_play_num);
        durationText = headerView.findViewById(R.id.tv_detail_duration);
        numIcon = headerView.findViewById(R.id.iv_master_num);
        durationIcon = headerView.findViewById(R.id.iv_master_duration);
        foldIcon = headerView.findViewById(R.id.iv_master_right);

        aboutList = view.findViewById(R.id.rcv_about);
        aboutLayout = view.findViewById(R.id.ll_about);
        loadingLayout = view.findViewById(R.id.ll_loading);

        headerIcon1 = view.findViewById(R.id.iv1);
        headerIcon2 = view.findViewById(R.id.iv2);
        headerIcon3 = view.findViewById(R.id.iv3);
        headerIcon4 = view.findViewById(R.id.iv4);

        if (recommendAdapter == null) {
            recommendAdapter = new MasterRecommendListAdapter();
        }

        // Two columns per row; the spacing decoration below is given the same span count of 2 so
        // gaps line up with the grid.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        aboutList.addItemDecoration(new SpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.base12dp), true));
        aboutList.setLayoutManager(manager);
        aboutList.setAdapter(recommendAdapter);
        recommendAdapter.addHeaderView(headerView, -1, LinearLayout.VERTICAL);

        setImageViews(headerIcon1, headerIcon2, headerIcon3, headerIcon4);

        playLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        videoTitleText.setOnClickListener(v -> {
            // 查看视频详情
            openVideo(itemInfo);
        });

        // Only the overflow icon on a grid item reacts here; its menu offers a download that
        // starts without a preselected format, through the host activity's storage-permission
        // path.
        recommendAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            if (view1.getId() == R.id.iv_search_more) {
                final VideoItem item = (VideoItem) adapter.getItem(position);
                if (getContext() != null) {
                    final PopupMenu mListPopupWrapper = new PopupMenu(getContext(), view1);
                    MenuInflater inflater = mListPopupWrapper.getMenuInflater();
                    inflater.inflate(R.menu.search_about, mListPopupWrapper.getMenu());
                    mListPopupWrapper.setOnMenuItemClickListener(menuItem -> {
                        if (menuItem.getItemId() == R.id.download) {
                            VideoInfo videoInfo = Analytics.toVideoInfo(item);
                            if (getContext() instanceof MainActivity2) {
                                ((MainActivity2) getContext()).downloadWithStoragePermission(videoInfo, null, null, null);
                            }
                        }
                        // Returning false leaves the click open to any other handler of the menu
                        // item.
                        return false;
                    });
                    mListPopupWrapper.show();
                }
            }
        });
        recommendAdapter.setOnItemClickListener((adapter, view1, position) -> {
            final VideoItem item = (VideoItem) adapter.getItem(position);
            openVideo(item);
        });
        // Load-more passes false as the last argument, while the first request in initData passes
        // true; showParseResult appends when isPrePlay is false and replaces when it is true.
        recommendAdapter.getLoadMoreModule().setOnLoadMoreListener(() ->
                        ((DirectUrlPresenter) presenter).parseUrl(cursor, itemInfo.uid, "", false));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the add type and the channel item are saved; restoreState reads the item back under
        // the same key.
        bundle.putInt("keySaveFragmentAddType", addType);
        if (itemInfo != null) {
            bundle.putParcelable("keySaveItemInfo", itemInfo);
        }
    }

    @Override
    public void initData() {
        // Without a channel item nothing is drawn and no request is made.
        if (itemInfo == null) {
            return;
        }
        if (itemInfo.channelInfo != null) {
            if (!TextUtils.isEmpty(itemInfo.channelInfo.bannerMobileImageUrl)) {
                PictureLoader.LoaderHolder.instance.showAsIs(itemInfo.channelInfo.bannerMobileImageUrl, bannerImage);
            } else {
                bannerImage.setImageResource(R.drawable.placeholder);
            }

            String format = Utils.getApp().getResources().getString(R.string.master_sub_count);
            String subscriberCount = "0";
            try {
                // Groups digits with commas, e.g. "1234567" becomes "1,234,567", before it is
                // placed into the localized subscriber-count string.
                subscriberCount = new DecimalFormat("#,###").format(Long.parseLong(itemInfo.channelInfo.subscriberCount));
            } catch (Exception e) {
                // keeps "0" when the count is missing or not a number
            }
            subCountText.setText(String.format(format, subscriberCount));
        }

        // The logo comes from the item thumbnail; an empty thumbnail or no attached activity falls
        // back to the placeholder icon.
        if (!TextUtils.isEmpty(itemInfo.thumbnail) && getActivity() != null) {
            PictureLoader.LoaderHolder.instance.showPhoto(itemInfo.thumbnail, logoImage);
        } else {
            logoImage.setImageResource(R.drawable.icon_photo_placeholder);
        }
        titleText.setText(itemInfo.title);
        nameText.setText(itemInfo.title);

        // With no description the fold icon is made invisible rather than gone, so it still keeps
        // its space in the header.
        if (!TextUtils.isEmpty(itemInfo.description)) {
            foldIcon.setVisibility(View.VISIBLE);
            descriptionText.setText(itemInfo.description);
            foldIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking toggles the description: a visible one is hidden and the icon
                    // switches to the open state; a hidden one is shown and only that expand is
                    // logged.
                    if (descriptionText.getVisibility() == View.VISIBLE) {
                        foldIcon.setImageResource(R.drawable.icon_fold_open);
                        descriptionText.setVisibility(View.GONE);
                    } else {
                        foldIcon.setImageResource(R.drawable.icon_fold_close);
                        descriptionText.setVisibility(View.VISIBLE);
                        Analytics.logEvent(getActivity(),
                                "channel_detail_expand_description");
                    }
                }
            });
        } else {
            foldIcon.setVisibility(View.INVISIBLE);
        }

        // A cached first page means the view was recreated, so the stored items are shown at once
        // and no request is sent.
        if (currentItemPage != null && currentItemPage.itemInfos != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
            aboutLayout.setVisibility(View.INVISIBLE);
            recommendAdapter.replaceData(currentItemPage.itemInfos);
        } else {
            // First request: empty cursor and the true flag, with load-more turned off until the
            // first page arrives and showParseResult turns it back on.
            startAnimator();
            ((DirectUrlPresenter) presenter).parseUrl("", itemInfo.uid, "", true);
            recommendAdapter.getLoadMoreModule().setEnableLoadMore(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_play:
                openVideo(itemInfo);
                break;
            case R.id.iv_back_main:
                popFragment();
                break;
            // The header more button; its download choice opens the format dialog only after
            // showVideoInfo has stored a video, otherwise picking it does nothing.
            case R.id.iv_download:

                if (getContext() != null) {
                    final PopupMenu mListPopupWrapper = new PopupMenu(getContext(), view);
                    MenuInflater inflater = mListPopupWrapper.getMenuInflater();
                    inflater.inflate(R.menu.search_about, mListPopupWrapper.getMenu());
                    mListPopupWrapper.setOnMenuItemClickListener(menuItem -> {
                        if (menuItem.getItemId() == R.id.download) {
                            if (videoInfo != null) {
                                if (getActivity() instanceof MainActivity2) {
                                    ((MainActivity2) getActivity()).showDownloadDialog(videoInfo, infoListA, infoListB);
                                }
                            }
                        }
                        return false;
                    });
                    mListPopupWrapper.show();
                }
                break;
            case R.id.iv_search:
                // Search and downloads open only when the host is a BaseActivity, since its
                // container id is needed to place the new fragment.
                if (getActivity() instanceof BaseActivity) {
                    addFragment(((BaseActivity) getActivity()).getContainerId(), new SearchFragment2(), SearchFragment2.TAG);
                }
                break;
            case R.id.iv_white_download:
                if (getActivity() instanceof BaseActivity) {
                    addChildFragmentSlide(((BaseActivity) getActivity()).getContainerId(), DownloadFragment.newInstance(3), DownloadFragment.TAG);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Stores the parsed video and its two format lists for the header download menu, and shows the
     * more button only once a video exists; a null video keeps earlier values and leaves the
     * button unchanged.
     */
    @Override
    public void showVideoInfo(VideoInfo info, List<VideoDetail.VideoFormat> infoListA, List<VideoDetail.VideoFormat> infoListB,
                              boolean withStorageCheck) {
        if (info != null) {
            PictureLoader.LoaderHolder.instance.showImage(info.thumbnail, videoThumb,
                    (int) getResources().getDimension(R.dimen.base16dp), 1);
            moreButton.setVisibility(View.VISIBLE);
            videoInfo = info;
            this.infoListA = infoListA;
            this.infoListB = infoListB;
        }
    }

    @Override
    public void showParseResult(FeedResponseLegacy response, boolean isPrePlay, boolean succeed) {
        // The loading animation is stopped on every result, success or failure.
        cancelAnimator();
        if (succeed) {
            FeedPage data = response.data;
            if (data != null) {
                List<FeedSection> list = data.list;
                if (list != null
                        && list.size() > 0) {
                    // Only the first section of the page is used.
                    FeedSection feedSection = response.data.list.get(0);
                    // A non-empty maxCursor becomes the next cursor; an empty one marks the end,
                    // e.g. a last page with an empty cursor gets loadMoreEnd here and so never
                    // reaches loadMoreComplete below.
                    if (!TextUtils.isEmpty(feedSection.maxCursor)) {
                        cursor = feedSection.maxCursor;
                    } else if (recommendAdapter != null) {
                        recommendAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                    List<VideoItem> videoItemInfoList = feedSection.itemInfos;
                    if (videoItemInfoList != null && videoItemInfoList.size() > 0) {
                        // A first page fills the featured video and replaces the grid; any later
                        // page is appended.
                        if (isPrePlay) {
                            this.currentItemPage = feedSection;
                            FeedItemInfo item = feedSection.item;
                            if (item != null) {
                                videoTitleText.setText(item.title);
                                if (DownloadConfig.isLogin) {
                                    ChannelBrief channel = feedSection.item.channel;
                                    if (channel != null) {
                                        if (!TextUtils.isEmpty(channel.channelIcon)) {
                                            PictureLoader.LoaderHolder.instance.showWithPlaceholder(feedSection.item.channel.channelIcon,
                                                    channelIcon, R.drawable.placeholder, R.drawable.placeholder);
                                        }
                                        if (!TextUtils.isEmpty(feedSection.item.channel.channel)) {
                                            channelIcon.setVisibility(View.VISIBLE);
                                            channelText.setVisibility(View.VISIBLE);
                                            channelText.setText(feedSection.item.channel.channel);
                                        }
                                    }
                                }
                                VideoSource video = feedSection.item.video;
                                if (video != null) {

                                    // A duration of 0 hides nothing but clears the text, so its
                                    // icon and text keep whatever visibility they already had.
                                    if (video.duration != 0) {
                                        durationText.setVisibility(View.VISIBLE);
                                        durationIcon.setVisibility(View.VISIBLE);
                                        durationText.setText(MediaUtils.formatDuration((long) feedSection.item.video.duration));
                                    } else {
                                        durationText.setText("");
                                    }

                                    if (!TextUtils.isEmpty(feedSection.item.video.downloadCnt)) {
                                        numIcon.setVisibility(View.VISIBLE);
                                        playCountText.setVisibility(View.VISIBLE);
                                        playCountText.setText(feedSection.item.video.downloadCnt);
                                    } else {
                                        playCountText.setText("");
                                    }

                                    // The channel item gets a fresh VideoSource holding only the
                                    // featured URL, and that URL is sent on to the presenter
                                    // together with the section.
                                    videoUrl = feedSection.item.video.url;
                                    VideoSource videoSource = new VideoSource();
                                    videoSource.url = videoUrl;
                                    itemInfo.video = videoSource;
                                    ((DirectUrlPresenter) presenter).parseTargetUrl(feedSection.item.video.url, feedSection);

                                }
                            }

                            if (recommendAdapter != null) {

                                recommendAdapter.replaceData(feedSection.itemInfos);
                                aboutLayout.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                // Load-more is enabled only after the first page lands, then
                                // closed at once when that page has no cursor.
                                recommendAdapter.getLoadMoreModule().setEnableLoadMore(true);
                                if (TextUtils.isEmpty(feedSection.maxCursor)) {
                                    recommendAdapter.getLoadMoreModule().loadMoreEnd();
                                }
                            }
                        } else if (recommendAdapter != null) {
                            recommendAdapter.addData(feedSection.itemInfos);
                            if (!TextUtils.isEmpty(feedSection.maxCursor)) {
                                recommendAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            // Appended items also go into the cached section, so a redraw from
                            // initData shows every loaded page.
                            currentItemPage.itemInfos.addAll(feedSection.itemInfos);
                        }
                    } else if (recommendAdapter != null) {
                        recommendAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }
        } else {
            if (recommendAdapter != null) {
                // A failed request marks load-more as failed, whether it was the first page or a
                // later one.
                recommendAdapter.getLoadMoreModule().loadMoreFail();
            }
        }


    }

    public VideoItem getItemInfo() {
        return itemInfo;
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments) {
        super.restoreState(savedInstanceState, arguments);
        List<VideoItem> videoInfos = new ArrayList<>();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("keySaveItemInfo")) {
                itemInfo = savedInstanceState.getParcelable("keySaveItemInfo");
            }
        }
    }

    @Override
    public ParsePresenter<UrlPlayerView> createPresenter() {
        return new DirectUrlPresenter<>();
    }

    /**
     * Converts the grid or channel item to a VideoInfo and opens its detail, logging the click,
     * only when hosted by MainActivity2; a null item is ignored.
     */
    public final void openVideo(VideoItem item) {
        if (item != null) {

            final VideoInfo videoInfo = Analytics.toVideoInfo(item);
            if (getActivity() instanceof MainActivity2) {
                ((MainActivity2) getActivity()).showDetail(videoInfo);
                Analytics.logEvent(getActivity(), "master_title_click_video_item");
            }
        }
    }

    public void setItemInfo(VideoItem itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * Runs on the main thread for each posted FileRecord, then recounts the unfinished downloads
     * on an io thread and updates the badge back on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(FileRecord fileRecord) {
        if (!isDetached() && !isRemoving()) {
            // Emits one list and completes, so LATEST only matters if the value is not yet taken
            // when the next one is emitted.
            Flowable.create(emitter -> {
                        emitter.onNext(VideoRepository.getUnfinishedVideos());
                        emitter.onComplete();
                    },
                    BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSubscriber<Object>() {

                        @Override
                        public void onNext(Object result) {
                            List fileRecordList = (List) result;
                            // The fragment may have been detached or removed while the io work
                            // ran, so the check is repeated before touching the view.
                            if (!isDetached() && !isRemoving()) {
                                // The badge shows the count, e.g. three unfinished records show
                                // "3"; an empty list hides it but keeps its space.
                                if (!fileRecordList.isEmpty()) {
                                    downloadCountText.setVisibility(View.VISIBLE);
                                    downloadCountText.setText(String.valueOf(fileRecordList.size()));
                                } else {
                                    downloadCountText.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
