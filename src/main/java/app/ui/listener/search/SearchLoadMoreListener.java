/*
 * Pages search results in SearchSmallListFragment2. When no load is pending and more results
 * remain, a scroll callback sets searchMode to 2, marks loading and shows footer state 1. It then
 * asks DataLoader.search for the page after maxCursor, using the current keyword and typeCode.
 */
package app.ui.listener.search;

import app.data.loader.DataLoader;
import app.ui.adapter.RecommendAdapter;
import app.scroll.LoadMoreCallback;

import com.ralrilor.app.ivideo.ui.fragment.search.SearchSmallListFragment2;

public class SearchLoadMoreListener extends LoadMoreCallback {
    public final SearchSmallListFragment2 fragment;

    public SearchLoadMoreListener(SearchSmallListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int totalItemsCount) {
        // Both flags gate the request, so scroll callbacks during a pending load or after noMore
        // is set are ignored.
        if (!fragment.loading && !fragment.noMore) {
            SearchSmallListFragment2.searchMode = 2;
            RecommendAdapter adapter = fragment.resultAdapter;
            if (adapter != null) {
                fragment.loading = true;
                fragment.noMore = false;
                adapter.setFooterState(1);
                // Search pages from maxCursor, while the recommendation list pages from minCursor.
                DataLoader.search(fragment.typeCode, fragment.maxCursor, fragment.keyword, fragment);
            }
        }
    }
}
