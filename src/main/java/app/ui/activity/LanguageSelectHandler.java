package app.ui.activity;

import app.ui.adapter.LanguageAdapter;

import com.ralrilor.app.ivideo.ui.activity.LanguageActivity;

/**
 * Ties the language list's clicks to the screen that keeps the chosen codes.
 */
public class LanguageSelectHandler implements LanguageAdapter.LanguageSelectListener {
    public final LanguageActivity host;

    /**
     * Keeps the language screen so list clicks can change its chosen codes.
     */
    public LanguageSelectHandler(LanguageActivity host) {
        this.host = host;
    }
}
