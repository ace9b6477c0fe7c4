/*
 * Shows one search result section as a vertical list, seeded from the FeedSection given to
 * setData, and appends more pages that arrive through the DetailListener callbacks. onCreateView
 * finds the views. onActivityCreated wires a RecommendAdapter and a SearchSmallListLoadListener
 * scroll listener, both given this fragment. onSuccess and onError then update the cursor, the
 * type code, the loading flags and the adapter footer. The static searchType is shared by every
 * instance, and new items are appended only while it is 2.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.android.util.ToastUtils;
import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedSection;
import app.ui.adapter.RecommendAdapter;
import app.ui.listener.SearchSmallListLoadListener;

import com.ifun.download.video.R;

public class SearchSmallListFragment extends Fragment implements DetailListener {
    /**
     * Static, so one value is shared by all instances; onSuccess appends items or marks the end of
     * the list only when it is 2.
     */
    public static int searchType;
    public LinearLayout blankPlaceLayout;
    public RecyclerView resultList;
    public FeedSection category;
    public RecommendAdapter adapter;
    public View rootView;
    public String keyword;
    /**
     * Cleared at the end of both onSuccess and onError, whatever the outcome.
     */
    public boolean loading;
    /**
     * Set to true only when a page comes back empty while searchType is 2; onError resets it to
     * false.
     */
    public boolean loadFailed;
    public String typeCode;
    /**
     * Starts from the section passed to setData and is replaced by the cursor of each non-empty
     * page.
     */
    public String maxCursor;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(getActivity(), this);
        resultList.setAdapter(adapter);
        resultList.addOnScrollListener(new SearchSmallListLoadListener(this));
        // A null section, or one with no items, shows the blank placeholder and leaves the adapter
        // empty.
        if (category != null && category.itemInfos != null && category.itemInfos.size() > 0) {
            blankPlaceLayout.setVisibility(View.INVISIBLE);
            adapter.setItems(category.itemInfos);
        } else {
            blankPlaceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_small_list, container, false);
        blankPlaceLayout = rootView.findViewById(R.id.iv_small_blank_place);
        resultList = rootView.findViewById(R.id.rcy_small_search);
        return rootView;
    }

    /**
     * Must run before onActivityCreated, which reads category to fill the adapter; a null category
     * leaves typeCode and maxCursor as they were.
     */
    public void setData(FeedSection category, String keyword) {
        this.category = category;
        this.keyword = keyword;
        if (category != null) {
            typeCode = category.typeCode;
            maxCursor = category.maxCursor;
        }
    }

    @Override
    public void onError() {
        loading = false;
        loadFailed = false;

        ToastUtils.show(R.string.bad_network_tip, Toast.LENGTH_LONG);

        if (adapter != null) {
            // Footer state 4 is set on a failed request, while onSuccess sets 2 for an empty page.
            adapter.setFooterState(4);
        }
    }

    @Override
    public void onSuccess(FeedPageResponse response) {
        // The placeholder is hidden on every success, even when the page turns out to be empty.
        blankPlaceLayout.setVisibility(View.INVISIBLE);
        // A page counts only if its first section exists, has at least one item and has a
        // non-empty cursor; sections after the first are ignored.
        if (response.data != null && response.data.list != null && response.data.list.size() != 0 && response.data.list.get(0) != null && response.data.list.get(0).itemInfos != null && response.data.list.get(0).itemInfos.size() != 0 && !TextUtils.isEmpty(response.data.list.get(0).maxCursor)) {
            if (adapter != null) {
                FeedSection category = response.data.list.get(0);
                // The cursor and type code are updated even when searchType is not 2 and nothing
                // is appended.
                maxCursor = category.maxCursor;
                typeCode = category.typeCode;
                if (searchType == 2) {
                    adapter.addItems(category.itemInfos);
                }
            }
        } else {
            if (searchType == 2 && adapter != null) {
                loadFailed = true;
                adapter.setFooterState(2);
            }
        }

        // Cleared after either branch, so a failed or empty page still allows another request.
        loading = false;
    }
}
