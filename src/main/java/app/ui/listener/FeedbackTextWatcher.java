package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralrilor.app.ivideo.ui.activity.FeedbackActivity;

/**
 * Shows how many characters of the feedback text are used, out of the field's maximum.
 */
public class FeedbackTextWatcher implements TextWatcher {
    public final FeedbackActivity activity;

    public FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 500 is written out here; keep it equal to the field's maximum length.
        activity.residueWordsView.setText(s.length() + "/500");
    }
}
