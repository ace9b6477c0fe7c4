/*
 * Watches the search box of SearchFragment2. Non-empty text in a visible box shows the delete icon
 * and hands the text to the presenter's parseUrl. Empty text or a hidden box hides the delete icon
 * and the suggestion list and clears its words.
 */
package app.ui.listener.search;

import android.text.Editable;
import android.view.View;

import app.ui.callback.TextWatcherAdapter;

import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

public class SearchTextWatcher extends TextWatcherAdapter {
    public final SearchFragment2 fragment;

    public SearchTextWatcher(SearchFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A hidden search box counts as empty input, so text set while it is hidden clears the
        // suggestions instead of being parsed.
        String text = s.length() > 0 && fragment.searchEditText.getVisibility() == View.VISIBLE ? s.toString() : null;
        if (text != null) {
            fragment.ivDelete.setVisibility(View.VISIBLE);
            fragment.presenter.parseUrl(fragment.searchEditText.getText().toString());
        } else {
            fragment.ivDelete.setVisibility(View.INVISIBLE);
            fragment.suggestionList.setVisibility(View.INVISIBLE);
            fragment.suggestionAdapter.clearWords();
        }
    }
}
