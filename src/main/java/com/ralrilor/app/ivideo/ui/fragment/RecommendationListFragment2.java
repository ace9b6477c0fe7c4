/*
 * A BaseFragment version of the feed list that also opens items when clicked. BaseFragment
 * supplies the layout id, and initData relies on the views and adapter that initView sets up. The
 * refresh gesture calls DataLoader.loadFeedPage directly with the current cursors, while scrolling
 * is handed to RecommendationPageListener. Results return to onSuccess and onError, which merge
 * pages as the plain list fragment does. Clicks open a video detail or slide in a channel page on
 * a MainActivity2 host, and the type code survives state saving.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import app.download.task.Analytics;
import app.cache.config.DownloadConfig;
import app.cache.network.listener.DetailListener;
import app.data.loader.DataLoader;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.ui.adapter.RecommendAdapter;
import app.ui.listener.RecommendationPageListener;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.master.MasterFragment2;

import java.util.ArrayList;

public class RecommendationListFragment2 extends BaseFragment implements DetailListener,
        RecommendAdapter.OnItemClickListener {
    public static final String TAG = RecommendationListFragment2.class.getSimpleName();
    public RecyclerView recyclerView;
    public String typeCode, typeName, minCursor, maxCursor;
    public boolean loading, noMoreData;
    public SwipeRefreshLayout refreshLayout;
    // 1: refresh, new items are prepended; 2: load more, items are appended
    public static int loadMode = 0;
    public ImageView blankImage;

    public FeedSection mListBean;
    public RecommendAdapter adapter;

    @Override public int getLayoutId() {
        return R.layout.fragment_recommend_list;
    }

    @Override public void initView(View rootView) {
        blankImage = rootView.findViewById(R.id.iv_recommend_blank_place);
        recyclerView = rootView.findViewById(R.id.rcy_recommend);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.cancel_border_color));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An adapter that already exists is kept, so a recreated view shows the items it already
        // holds.
        if (adapter == null)
            adapter = new RecommendAdapter(getActivity(), this);
        recyclerView.setAdapter(this.adapter);
        blankImage.setVisibility(View.VISIBLE);

    }

    /**
     * Seeds the adapter from the copied section when one was set, using the section name as
     * sourceFrom and its code as sourceExtra. It then registers the click, refresh and scroll
     * listeners.
     */
    @Override public void initData() {
        if (mListBean != null && mListBean.itemInfos != null) {
            blankImage.setVisibility(View.INVISIBLE);
            adapter.setItems(mListBean.itemInfos);
            adapter.sourceFrom = mListBean.typeName;
            adapter.sourceExtra = mListBean.typeCode;
        }

        adapter.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(() -> {
            // While a request is pending, further pulls are dropped. A refresh clears noMoreData
            // so paging can resume, and sets loadMode to 1 so onSuccess prepends the result.
            if (!loading) {
                this.loading = true;
                this.noMoreData = false;
                RecommendationListFragment2.loadMode = 1;
                DataLoader.loadFeedPage(typeName, typeCode, minCursor, maxCursor, this);
            }

        });
        recyclerView.addOnScrollListener(new RecommendationPageListener(this));
    }

    @Override public void onError() {
        loading = false;
        ToastUtils.showLong(R.string.bad_network_tip);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        if (adapter != null)
            adapter.setFooterState(4);
    }

    /**
     * Saves only addType and the type code; restoreState reads the type code back under the same
     * key.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt("keySaveFragmentAddType", addType);
        outState.putString("keySaveTypeCode", typeCode);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Copies the section field by field into a new item list, so items merged by onSuccess go into
     * this copy and not into the caller's list. listBean and its itemInfos must be non-null, or
     * the copy throws.
     */
    public void setListBean(FeedSection listBean) {
        FeedSection listBeanClone = new FeedSection();
        listBeanClone.item = listBean.item;
        listBeanClone.itemInfos = new ArrayList<>(listBean.itemInfos);
        listBeanClone.maxCursor = listBean.maxCursor;
        listBeanClone.minCursor = listBean.minCursor;
        listBeanClone.total = listBean.total;
        listBeanClone.typeCode = listBean.typeCode;
        listBeanClone.typeName = listBean.typeName;
        mListBean = listBeanClone;
        if (mListBean != null) {
            typeCode = mListBean.typeCode;
            minCursor = mListBean.minCursor;
            maxCursor = mListBean.maxCursor;
        }
        if (adapter != null) {
            adapter.sourceFrom = listBean.typeName;
            adapter.sourceExtra = listBean.typeCode;
        }
    }

    @Override public void onSuccess(FeedPageResponse response) {

        blankImage.setVisibility(View.INVISIBLE);

        // A missing or empty page changes state only in load-more mode, where paging stops and the
        // footer goes to state 2.
        if (response.data == null ||
                response.data.list == null || response.data.list.size() == 0
                ||
                response.data.list.get(0) == null
                ||
                response.data.list.get(0).itemInfos == null
                || response.data.list.get(0).itemInfos.size() == 0)

        {

            if (loadMode == 2 && adapter != null) {
                noMoreData = true;
                adapter.setFooterState(2);
            }

        } else if (adapter != null) {
            FeedSection section = response.data.list.get(0);
            // Widens the loaded range, as in: held 100..200 plus a page of 80..150 gives 80..200.
            // A parse failure ends the comparisons but keeps any earlier change.
            try {
                if (Double.parseDouble(section.minCursor) < Double.parseDouble(this.minCursor)) {
                    this.minCursor = section.minCursor;
                }
                if (Double.parseDouble(section.maxCursor) > Double.parseDouble(this.maxCursor)) {
                    this.maxCursor = section.maxCursor;
                }
            } catch (Exception ignore) {
            }
            this.typeCode = section.typeCode;
            // Refresh prepends and load-more appends, both to the adapter and to the copied
            // section, so the two stay in the same order.
            if (loadMode == 1) {

                adapter.prependItems(section.itemInfos);
                if (this.mListBean != null && mListBean.itemInfos != null)
                    mListBean.itemInfos.addAll(0, section.itemInfos);

            } else if (loadMode == 2) {

                adapter.addItems(section.itemInfos);
                if (mListBean != null && mListBean.itemInfos != null)
                    mListBean.itemInfos.addAll(section.itemInfos);

            }
        }

        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        loading = false;
    }

    public String getTypeCode() {
        return typeCode;
    }


    /**
     * Restores the type code saved by onSaveInstanceState; if the key is absent, the current value
     * stays.
     */
    @Override public void restoreState(Bundle savedInstanceState, Bundle saveBundleFormOut) {
        super.restoreState(savedInstanceState, saveBundleFormOut);
        if (savedInstanceState != null && savedInstanceState.containsKey("keySaveTypeCode")) {
            typeCode = savedInstanceState.getString("keySaveTypeCode");
        }
    }


    /**
     * Items of kind "video" are converted, stored as DownloadConfig.currentVideo and opened as a
     * detail on the host. Items of kind "channel" get a new MasterFragment2 slid into the host's
     * container. Either branch needs a MainActivity2 host and logs an analytics event; any other
     * kind is ignored.
     */
    @Override public void onItemClick(View view, int position, VideoItem videoItem) {
        if (TextUtils.equals(videoItem.kind, "video")) {
            if (!(getActivity() instanceof MainActivity2)) return;
            VideoInfo info = DownloadConfig.currentVideo = Analytics.toVideoInfo(videoItem);
            ((MainActivity2) getActivity()).showDetail(info);
            Analytics.logEvent(Utils.getApp(), "home_list_click_video_item");
        } else if (TextUtils.equals(videoItem.kind, "channel")) {
            if (!(getActivity() instanceof MainActivity2)) return;
            MasterFragment2 fragment = MasterFragment2.newInstance();
            fragment.setItemInfo(videoItem);
            addChildFragmentSlide(((MainActivity2) getActivity()).getContainerId(), fragment, MasterFragment2.TAG);
            Analytics.logEvent(Utils.getApp(), "search_result_click_channel");
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }
}
