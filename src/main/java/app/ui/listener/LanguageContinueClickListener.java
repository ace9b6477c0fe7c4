package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.fragment.LanguageFragment;

import java.util.List;

/**
 * Saves the chosen languages, marks first launch done, opens the main screen and closes this one.
 */
public class LanguageContinueClickListener implements View.OnClickListener {
    public final LanguageFragment fragment;
    public final List list;

    public LanguageContinueClickListener(LanguageFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (fragment.j() == null || fragment.j().isDestroyed() ||
                fragment.j().isFinishing()) {
            return;
        }

        c.b.a.b.m.c("iFun_player", Context.MODE_PRIVATE)
                .b("first_mainactivity", true);


        // The list is stored as one serialized string under the language key.
        String languages = new c.f.d.i_2().a(list);

        c.b.a.b.m preferences = c.b.a.b.m.a();
        preferences.b(DownloadConfig.languageListKey, languages);

        Intent i = new Intent(fragment.j(), MainActivity2.class);
        fragment.a(i);

        // Logs before finishing, while the activity is still usable as context.
        Analytics.logEventWithValue(fragment.j(), "language_from_splash", languages);

        fragment.j().finish();
    }
}
