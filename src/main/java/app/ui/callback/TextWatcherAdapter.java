package app.ui.callback;

import android.text.TextWatcher;

/**
 * A TextWatcher whose subclasses override only what they need (afterTextChanged).
 */
public abstract class TextWatcherAdapter implements TextWatcher {

    /**
     * Left empty; afterTextChanged stays abstract, so subclasses implement only that.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
