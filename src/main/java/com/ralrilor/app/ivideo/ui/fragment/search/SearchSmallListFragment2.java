/*
 * Shows one section of search results as a vertical list and pages it further through the
 * DetailListener callbacks. setSearchData supplies the section and keyword, initData fills the
 * adapter from that section, and the scroll listener added in initView drives later loads.
 * onSuccess keeps the newest cursor and type code and, in search mode 2, appends the page or marks
 * the end. Both onSuccess and onError clear the loading flag, so another load can start
 * afterwards.
 */
package com.ralrilor.app.ivideo.ui.fragment.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import app.cache.config.DownloadConfig;
import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.ui.adapter.RecommendAdapter;
import app.ui.listener.search.SearchLoadMoreListener;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.master.MasterFragment2;

import java.util.List;

public class SearchSmallListFragment2 extends BaseFragment implements DetailListener, RecommendAdapter.OnItemClickListener {

    /**
     * The section given by setSearchData or restored from saved state; its items are the first
     * page shown.
     */
    public FeedSection typeGroup;

    public RecommendAdapter resultAdapter;

    public RecyclerView recyclerView;

    /**
     * Cleared at the end of onSuccess and in onError.
     */
    public boolean loading;

    public String keyword;

    public String typeCode;

    /**
     * Replaced only when a response carries a first section with items and a non-empty cursor.
     */
    public String maxCursor;

    /**
     * Static, so one value is shared by every instance; only the value 2 makes onSuccess append
     * items or end paging.
     */
    public static int searchMode;

    /**
     * Set when a mode-2 response has no usable page; onError sets it back to false so paging can
     * be tried again.
     */
    public boolean noMore;

    public LinearLayout emptyView;

    @Override
    public void onError() {
        loading = false;
        noMore = false;
        ToastUtils.showLong(R.string.bad_network_tip);
        if (resultAdapter != null) {
            // footer state 4: load failed
            resultAdapter.setFooterState(4);
        }
    }

    @Override
    public void initView(View view) {
        emptyView = view.findViewById(R.id.iv_small_blank_place);
        recyclerView = view.findViewById(R.id.rcy_small_search);
        // The layout manager and adapter are set before the scroll listener is added, so that
        // listener always sees a ready list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultAdapter = new RecommendAdapter(getActivity(), this);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(this);
        // This fragment is passed to the listener and, at construction, to the adapter as its
        // DetailListener.
        recyclerView.addOnScrollListener(new SearchLoadMoreListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_small_list;
    }

    @Override
    public void initData() {
        // A null section, null items or zero items shows the blank view and leaves the adapter as
        // it is.
        if (typeGroup != null && typeGroup.itemInfos != null && typeGroup.itemInfos.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            resultAdapter.setItems(typeGroup.itemInfos);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position, VideoItem itemInfo) {
        // Only the kinds "video" and "channel" are handled; any other kind does nothing.
        if (TextUtils.equals(itemInfo.kind, "video")) {// video
            if (!(getActivity() instanceof MainActivity2)) {
                return;
            }
            VideoInfo videoInfo = Analytics.toVideoInfo(itemInfo);
            // The converted item is stored as the current video before the detail view opens.
            DownloadConfig.currentVideo = videoInfo;
            ((MainActivity2) getActivity()).showDetail(videoInfo);
            Analytics.logEvent(Utils.getApp(), "home_list_click_video_item");
        } else if (TextUtils.equals(itemInfo.kind, "channel")) {// channel
            if (!(getActivity() instanceof MainActivity2)) {
                return;
            }
            MasterFragment2 fragment = MasterFragment2.newInstance();
            fragment.setItemInfo(itemInfo);
            // The channel page is added as a child fragment into the host activity's container.
            addChildFragmentSlide(((MainActivity2) getActivity()).getContainerId(), fragment, MasterFragment2.TAG);
            Analytics.logEvent(Utils.getApp(), "search_result_click_channel");
        }
    }

    public void setSearchData(FeedSection typeGroup, String keyword) {
        this.typeGroup = typeGroup;
        this.keyword = keyword;
        // A null section leaves the earlier type code and cursor in place.
        if (this.typeGroup != null) {
            typeCode = this.typeGroup.typeCode;
            maxCursor = this.typeGroup.maxCursor;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The section is kept so a page rebuilt by the pager shows it again.
        outState.putParcelable("keySaveData", typeGroup);
        outState.putString("keySaveDataWord", keyword);
    }

    @Override
    public void restoreState(Bundle outState, Bundle savedInstanceState) {
        super.restoreState(outState, savedInstanceState);
        // Nothing is restored unless the section key is present; the keyword is read alongside it.
        if (outState != null && outState.containsKey("keySaveData")) {
            setSearchData(outState.getParcelable("keySaveData"), outState.getString("keySaveDataWord"));
        }
    }

    @Override
    public void onSuccess(FeedPageResponse response) {
        // The blank view is hidden even when the response turns out to end paging.
        emptyView.setVisibility(View.INVISIBLE);
        // A usable next page needs a first section with at least one item and a non-empty cursor;
        // a section with items but an empty cursor is treated as the end.
        if (response.data != null && response.data.list != null
                && response.data.list.size() != 0 && response.data.list.get(0) != null
                && response.data.list.get(0).itemInfos != null
                && response.data.list.get(0).itemInfos.size() != 0 && !TextUtils.isEmpty(response.data.list.get(0).maxCursor)) {// nextPage
            if (resultAdapter != null) {
                FeedSection group = response.data.list.get(0);
                // Cursor and type code are updated whenever the adapter exists, even when
                // searchMode is not 2.
                maxCursor = group.maxCursor;
                typeCode = group.typeCode;
                // mode 2 appends the next page
                if (searchMode == 2) {
                    resultAdapter.addItems(group.itemInfos);
                }
            }
        } else {
            if (searchMode == 2 && resultAdapter != null) {
                noMore = true;
                // footer state 2: nothing more to load
                resultAdapter.setFooterState(2);
            }
        }
        loading = false;
    }
}
