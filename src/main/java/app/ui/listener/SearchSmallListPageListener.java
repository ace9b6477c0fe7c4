/*
 * Fetches the next page of search results when the load-more callback fires. DataLoader receives
 * the fragment's keyword, search type and cursor, and the fragment itself receives the results.
 */
package app.ui.listener;

import app.data.loader.DataLoader;
import app.ui.callback.LoadMoreCallback;

import com.ralrilor.app.ivideo.ui.fragment.SearchSmallListFragment;

public class SearchSmallListPageListener extends LoadMoreCallback {
    public final SearchSmallListFragment fragment;

    public SearchSmallListPageListener(SearchSmallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadNextPage(int nextPage) {
        // The flags stop overlapping requests and requests after the last page. The cursor, not
        // nextPage, selects the page.
        if (fragment.loading || fragment.noMoreData) return;

        // loadMode is static, so setting it to 2 applies to every instance of the fragment class.
        SearchSmallListFragment.loadMode = 2;

        if (fragment.adapter != null) {
            // loading stays true until the code that handles the result clears it, which blocks
            // further triggers in the meantime.
            fragment.loading = true;
            fragment.noMoreData = false;
            fragment.adapter.setFooterState(1);

            DataLoader.loadSearchList(
                    fragment.keyword,
                    fragment.searchType,
                    fragment.cursor,
                    fragment
            );
        }
    }
}
