/*
 * Fetches the next page of the recommendation feed when the load-more callback fires. DataLoader
 * receives the fragment's type name, type code and minCursor, and the fragment itself receives the
 * result.
 */
package app.ui.listener;

import app.data.loader.DataLoader;
import app.scroll.LoadMoreCallback;

import com.ralrilor.app.ivideo.ui.fragment.RecommendationListFragment2;

public class RecommendationPageListener extends LoadMoreCallback {
    public final RecommendationListFragment2 fragment;

    public RecommendationPageListener(RecommendationListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int nextPage) {
        // The loading and noMoreData flags stop overlapping requests and requests beyond the last
        // page. The fragment's cursor, not nextPage, selects the page.
        if (fragment.loading || fragment.noMoreData) return;

        // loadMode is static, so setting it to 2 affects every instance of the fragment class.
        RecommendationListFragment2.loadMode = 2;

        if (fragment.adapter != null) {
            // loading is set before the request, and nothing here resets it, so later triggers are
            // ignored until the result handling clears it. The adapter footer is set to state 1 as
            // the request starts.
            fragment.loading = true;
            fragment.noMoreData = false;
            fragment.adapter.setFooterState(1);

            DataLoader.loadFeedPage(
                    fragment.typeName,
                    fragment.typeCode,
                    fragment.minCursor,
                    "",
                    fragment
            );
        }
    }
}
