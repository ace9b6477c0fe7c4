/*
 * Handles pull-to-refresh for the recommendation list by starting a load bounded by both minCursor
 * and maxCursor, with the static loadMode set to 1, whereas the load-more listener sets 2.
 */
package app.ui.listener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import common.loader.DataLoader;

import com.ralrilor.app.ivideo.ui.fragment.RecommendationListFragment;

public class RecommendationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final RecommendationListFragment fragment;

    public RecommendationRefreshListener(RecommendationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped while any load is in flight; clearing noMoreData lets the load-more
        // listener page again afterwards.
        if (!fragment.loading) {
            fragment.loading = true;
            fragment.noMoreData = false;
            RecommendationListFragment.loadMode = 1;
            DataLoader.load(fragment.typeName, fragment.typeCode, fragment.minCursor, fragment.maxCursor, fragment);
        }
    }
}
