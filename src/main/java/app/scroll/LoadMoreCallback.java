/*
 * Scroll listener that calls onLoadMore once the list comes to rest with its last item visible
 * after a downward scroll.
 */
package app.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreCallback extends RecyclerView.OnScrollListener {

    public boolean scrolledDown = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrolledDown = dy > 0;
    }

    // When scrolling stops near the end of the list after a downward scroll, notify the subclass.
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == 0 && layoutManager != null) {
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // Only the latest scroll step's direction counts. E.g. 20 items with item 19 visible
            // passes and calls onLoadMore(18). The layout manager must be a LinearLayoutManager or
            // a subclass, or the cast above throws.
            if (lastPosition >= layoutManager.getItemCount() - 1 && scrolledDown) {
                onLoadMore(lastPosition - 1);
            }
        }
    }

    public abstract void onLoadMore(int position);

}
