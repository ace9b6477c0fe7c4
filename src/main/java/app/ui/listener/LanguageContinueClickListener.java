/*
 * Completes the language step. It records in the "iFun_player" preferences that the main activity
 * has been reached, saves the chosen languages as JSON under DownloadConfig.languageListKey in the
 * default preferences, and starts MainActivity2. It then logs the same JSON and closes the current
 * activity.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.fragment.LanguageFragment;

import java.util.List;

public class LanguageContinueClickListener implements View.OnClickListener {
    public final LanguageFragment fragment;
    public final List list;

    public LanguageContinueClickListener(LanguageFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // If the activity is gone, nothing is written and no activity is started.
        if (fragment.getActivity() == null || fragment.getActivity().isDestroyed() ||
                fragment.getActivity().isFinishing()) {
            return;
        }

        SPUtils.getInstance("iFun_player", Context.MODE_PRIVATE)
                .put("first_mainactivity", true);


        // Gson serializes the raw list, so a list holding the strings en and fr becomes
        // ["en","fr"]. This one string is both stored and sent to analytics.
        String languages = new Gson().toJson(list);

        SPUtils preferences = SPUtils.getInstance();
        preferences.put(DownloadConfig.languageListKey, languages);

        Intent i = new Intent(fragment.getActivity(), MainActivity2.class);
        fragment.startActivity(i);

        Analytics.logEventWithValue(fragment.getActivity(), "language_from_splash", languages);

        // Finishing after the start takes this screen off the back stack, so pressing Back on the
        // main screen does not return here.
        fragment.getActivity().finish();
    }
}
