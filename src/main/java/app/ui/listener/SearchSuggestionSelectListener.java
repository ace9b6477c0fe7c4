/*
 * Runs a search for a tapped suggestion word. The word fills the search box with the cursor at its
 * end, the search runs with argument 1, and the keyword is logged under "suggestion".
 */
package app.ui.listener;

import app.download.task.Analytics;
import app.ui.adapter.SearchSuggestionAdapter;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class SearchSuggestionSelectListener implements SearchSuggestionAdapter.OnWordClickListener {
    public final SearchFragment fragment;

    public SearchSuggestionSelectListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWordClick(String word, int pos) {
        fragment.searchEdit.setText(word);
        // Setting the text first keeps the search box consistent with the search that follows. A
        // null word places the cursor at 0.
        fragment.searchEdit.setSelection(
                word == null ? 0 : word.length()
        );
        fragment.search(word, 1);

        Analytics.logSearchKeyword(fragment.getContext(), "suggestion", word);
    }
}
