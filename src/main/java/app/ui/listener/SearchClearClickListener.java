/*
 * Empties the fragment's search history list, marks the history as empty, and hides the clear
 * button, the history title and the hot words layout.
 */
package app.ui.listener;

import android.view.View;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class SearchClearClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    public SearchClearClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only the in-memory list is cleared; nothing here writes to storage.
        fragment.historyList.clear();
        fragment.isHistoryEmpty = true;
        fragment.clearHistoryButton.setVisibility(View.INVISIBLE);
        fragment.historyTitle.setVisibility(View.INVISIBLE);
        fragment.hotWordsLayout.setVisibility(View.INVISIBLE);
    }
}
