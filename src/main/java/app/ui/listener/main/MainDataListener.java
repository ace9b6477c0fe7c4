/*
 * Receives the main feed result for MainPageFragment. A response whose data holds a non-empty list
 * is stored in mainData and rendered by showMainData. An error, a null data field or an empty list
 * instead shows the network error layout and hides the title tabs.
 */
package app.ui.listener.main;

import android.view.View;

import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;

import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;

public class MainDataListener implements DetailListener {
    public final MainPageFragment fragment;

    public MainDataListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        // Retry is re-enabled here and in onSuccess, so the button is usable again once any
        // request finishes.
        fragment.retryButton.setEnabled(true);
        fragment.networkErrorLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the tab bar's space in the layout.
        fragment.titleTab.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(FeedPageResponse data) {
        fragment.retryButton.setEnabled(true);
        boolean valid = false;
        // A null list, or for example a list of size 0, leaves valid false, so the error layout
        // appears instead of an empty feed.
        if (data.data != null) {
            if (data.data.list != null && data.data.list.size() > 0) {
                fragment.mainData = data;
                valid = true;
                fragment.showMainData(data);
            }
        }
        if (!valid) {
            fragment.networkErrorLayout.setVisibility(View.VISIBLE);
            fragment.titleTab.setVisibility(View.INVISIBLE);
        }
    }
}
