/*
 * Repeats a past search when a history entry is tapped. The entry's text is copied into the search
 * box with the cursor at its end, the search runs with argument 2, and the keyword is logged under
 * "history".
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class SearchHistoryClickListener implements View.OnClickListener {
    public final SearchFragment fragment;
    public final TextView view;

    public SearchHistoryClickListener(SearchFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        fragment.searchEdit.setText(view.getText());
        // The selection is set to the text length, which puts the cursor after the last character,
        // for example 5 for "hello". A null text gives 0.
        fragment.searchEdit.setSelection(
                view.getText() == null ? 0 : view.getText().length()
        );

        fragment.search(view.getText().toString(), 2);
        Analytics.logSearchKeyword(fragment.getContext(), "history", view.getText().toString());
    }
}
