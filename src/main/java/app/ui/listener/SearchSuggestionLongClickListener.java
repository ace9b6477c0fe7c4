/*
 * On long press, copies a suggestion into the search box without running a search, so the user can
 * edit it first, and logs the copy.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class SearchSuggestionLongClickListener implements View.OnLongClickListener {
    public final SearchFragment fragment;
    public final TextView view;

    public SearchSuggestionLongClickListener(SearchFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.searchEdit.setText(view.getText());
        // The cursor goes after the last character so typing continues the copied text. A null
        // text gives position 0.
        fragment.searchEdit.setSelection(
                view.getText() == null ? 0 : view.getText().length()
        );

        Analytics.logEvent(fragment.getContext(), "search_ui_copy_suggestion");
        // Returning true consumes the long press, so the same gesture does not also deliver a
        // click.
        return true;
    }
}
