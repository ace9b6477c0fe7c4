/*
 * Shows one feed section as a pull-to-refresh list that can also page onward as the user scrolls.
 * The owner passes in a section with setListBean, which seeds the type code and the min and max
 * cursors. onActivityCreated builds the adapter from that section and attaches refresh and
 * load-more listeners built around this fragment. Network results come back through onSuccess or
 * onError. Both clear the loading flag, and onSuccess merges items according to the static
 * loadMode and widens the cursor range.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import util.ToastUtils;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.cache.network.listener.DetailListener;
import app.ui.adapter.RecommendAdapter;
import app.ui.listener.RecommendationLoadMoreListener;
import app.ui.listener.RecommendationRefreshListener;

import com.ifun.download.video.R;

public class RecommendationListFragment extends Fragment implements DetailListener {
    public RecyclerView recyclerView;
    /**
     * minCursor and maxCursor bound the range already loaded; they are numeric strings, compared
     * as doubles in onSuccess.
     */
    public String typeCode, typeName, minCursor, maxCursor;
    /**
     * Both callbacks clear loading when a request ends; noMoreData is set only when a load-more
     * page comes back empty.
     */
    public boolean loading, noMoreData;
    public SwipeRefreshLayout refreshLayout;
    // 1: refresh, new items are prepended; 2: load more, items are appended
    public static int loadMode;
    public FeedSection listData;
    public RecommendAdapter adapter;
    public View rootView;
    public ImageView blankImage;

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null)
            return;
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.cancel_border_color));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecommendAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The blank image shows until seeded items arrive, and any successful response hides it,
        // even an empty one.
        blankImage.setVisibility(View.VISIBLE);
        if (listData != null && listData.itemInfos != null) {
            blankImage.setVisibility(View.INVISIBLE);
            adapter.setItems(listData.itemInfos);
        }
        if (listData != null) {
            adapter.sourceFrom = listData.typeName;
            adapter.sourceFrom = listData.typeCode;
        }

        refreshLayout.setOnRefreshListener(new RecommendationRefreshListener(this));
        recyclerView.addOnScrollListener(new RecommendationLoadMoreListener(this));
    }

    /**
     * Ends the pending request on failure: clears loading, shows a long toast, stops the refresh
     * spinner and sets the footer to state 4. The null checks let this run before the views or
     * adapter exist.
     */
    @Override public void onError() {
        loading = false;
        ToastUtils.show(R.string.bad_network_tip, Toast.LENGTH_LONG);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        if (adapter != null)
            adapter.setFooterState(4);

    }

    /**
     * Stores the section and copies its type code and cursors into the fields the next request
     * uses. The item list is kept by reference, so items merged later by onSuccess also land in
     * the caller's section.
     */
    public void setListBean(FeedSection listBean) {
        this.listData = listBean;
        if (listData != null) {
            typeCode = listData.typeCode;
            minCursor = listData.minCursor;
            maxCursor = listData.maxCursor;
        }
        if (adapter != null) {
            adapter.sourceFrom = listBean.typeName;
            adapter.sourceFrom = listBean.typeCode;
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_list, container, false);

        blankImage = rootView.findViewById(R.id.iv_recommend_blank_place);

        recyclerView = rootView.findViewById(R.id.rcy_recommend);
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        return rootView;
    }

    /**
     * An empty or malformed page matters only in load-more mode, where noMoreData is set and the
     * footer goes to state 2. An empty refresh adds nothing but still stops the spinner and clears
     * loading.
     */
    @Override public void onSuccess(FeedPageResponse response) {
        blankImage.setVisibility(View.INVISIBLE);
        if (response.data == null ||
                response.data.list == null || response.data.list.size() == 0 || response.data.list.get(0) == null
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
            // Cursors only ever widen: a held range of 100..200 and a page of 80..150 gives
            // 80..200. A null or non-numeric cursor throws; the catch then skips the remaining
            // comparison but keeps any change already made.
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
            // Refresh puts new items at the top and load-more at the bottom, and listData gets the
            // same items in the same place so it mirrors the adapter. Any other loadMode leaves
            // the page unused.
            if (loadMode == 1) {
                adapter.prependItems(section.itemInfos);
                if (listData != null && listData.itemInfos != null)
                    listData.itemInfos.addAll(0, section.itemInfos);
            } else if (loadMode == 2) {
                adapter.addItems(section.itemInfos);
                if (listData != null && listData.itemInfos != null)
                    listData.itemInfos.addAll(section.itemInfos);
            }

        }
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        loading = false;
    }
}
