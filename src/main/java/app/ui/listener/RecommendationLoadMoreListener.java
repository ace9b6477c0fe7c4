/*
 * Pages the recommendation list as the user scrolls. When the scroll callback asks for more items,
 * it marks the fragment as loading, puts the adapter footer in state 1 and asks DataLoader for the
 * page after minCursor, with the fragment receiving the result.
 */
package app.ui.listener;

import common.loader.DataLoader;
import app.ui.adapter.RecommendAdapter;
import app.ui.callback.LoadMoreCallback;

import com.ralrilor.app.ivideo.ui.fragment.RecommendationListFragment;

public class RecommendationLoadMoreListener extends LoadMoreCallback {
    public final RecommendationListFragment fragment;

    public RecommendationLoadMoreListener(RecommendationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int totalItemsCount) {
        // Both flags gate the request, so repeated scroll callbacks do nothing while a load is
        // pending or once noMoreData is set; this class never clears loading.
        if (!fragment.loading && !fragment.noMoreData) {
            RecommendationListFragment.loadMode = 2;
            RecommendAdapter adapter = fragment.adapter;
            if (adapter != null) {
                fragment.loading = true;
                fragment.noMoreData = false;
                adapter.setFooterState(1);
                // The empty string replaces the maxCursor that a refresh passes, so only the
                // minCursor side bounds this request.
                DataLoader.load(fragment.typeName, fragment.typeCode, fragment.minCursor, "", fragment);
            }
        }
    }
}
