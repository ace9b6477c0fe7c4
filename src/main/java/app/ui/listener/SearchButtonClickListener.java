/*
 * Runs a search for the text in the search box when the search button is clicked, passing 4 as the
 * search mode argument.
 */
package app.ui.listener;

import android.text.TextUtils;
import android.view.View;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class SearchButtonClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    public SearchButtonClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(fragment.searchEdit.getText())) {
            // Empty text does nothing. Otherwise the retry button is made unclickable before the
            // search starts, and nothing here makes it clickable again.
            fragment.retryButton.setClickable(false);
            fragment.search(fragment.searchEdit.getText().toString(), 4);
        }
    }
}
