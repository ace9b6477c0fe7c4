/*
 * Drives the suggestion list of the search screen from the search box text. After each change,
 * non-empty text shows the delete button and requests suggestions for the current text from
 * DataLoader. The results, without empty entries and passed through the fragment's unescape, fill
 * the suggestion recycler. Empty text hides the delete button and the recycler and clears the
 * adapter's words.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.data.loader.DataLoader;
import app.cache.network.listener.UrlListListener;

import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchTextWatcher implements TextWatcher {
    public final SearchFragment fragment;

    public SearchTextWatcher(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            // While the search box is hidden, non-empty changes are skipped entirely, so no
            // request is sent and the delete button keeps its state.
            if (fragment.searchEdit.getVisibility() != View.VISIBLE) {
                return;
            }

            fragment.deleteButton.setVisibility(View.VISIBLE);
            DataLoader.loadSuggestions(fragment.searchEdit.getText().toString(), new UrlListListener() {
                @Override
                public void onSuccess(List<String> urlList) {
                    // The results arrive later, so the check runs again then. editable is the
                    // box's live content, so if the box was cleared or lost focus in the meantime,
                    // the results are dropped.
                    if (editable.length() > 0 && fragment.searchEdit.hasFocus()) {
                        List<String> dataList = new ArrayList<>();
                        for (int i = 0; i < urlList.size(); i++) {
                            // Null or empty entries are skipped, so a result of "a", "" and "b"
                            // shows two words.
                            if (TextUtils.isEmpty(urlList.get(i))) {
                                continue;
                            }
                            dataList.add(fragment.unescape(urlList.get(i)));
                        }

                        fragment.searchRecycler.setVisibility(View.VISIBLE);
                        // The text in the box at the moment the results arrive is passed with the
                        // words.
                        fragment.hotWordsAdapter.setWords(dataList,
                                fragment.searchEdit.getText().toString());
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
        } else {
            // Clearing the text hides and empties the suggestions at once, without a request.
            fragment.deleteButton.setVisibility(View.INVISIBLE);
            fragment.searchRecycler.setVisibility(View.INVISIBLE);
            fragment.hotWordsAdapter.clearWords();
        }
    }
}
