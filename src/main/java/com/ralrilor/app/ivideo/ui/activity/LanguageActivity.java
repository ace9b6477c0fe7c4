/*
 * Shows the offered languages with the saved choice marked, and persists the choice. onCreate
 * reads the saved codes from preferences as a JSON list into selectedCodes, then marks each option
 * in DownloadConfig.languageList that the list contains. onSelectionChanged writes selectedCodes
 * back as JSON under the same key.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.LanguageSettings;
import app.ui.activity.LanguageSelectHandler;
import app.ui.adapter.LanguageAdapter;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ifun.download.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the video languages: a list of the offered languages, the chosen ones
 * checked; each change is saved at once.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * Public so that code holding this activity can edit it. Only the state of the list at the
     * moment onSelectionChanged runs is saved.
     */
    public List<String> selectedCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_language);
        String json = SPUtils.getInstance().getString(DownloadConfig.languageListKey);
        // A missing or empty preference gives an empty list, so no option is marked.
        selectedCodes = TextUtils.isEmpty(json) ? new ArrayList<>()
                : new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
        // LaunchActivity.loadConfig sets languageList from the config response; while it is null,
        // this loop is skipped.
        if (DownloadConfig.languageList != null) {
            for (LanguageSettings.LanguageOption option : DownloadConfig.languageList) {
                option.isSelect = selectedCodes.contains(option.code);
            }
        }
        RecyclerView recyclerView = findViewById(R.id.rv_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LanguageAdapter adapter = new LanguageAdapter(this);
        adapter.listener = new LanguageSelectHandler(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    public void onSelectionChanged() {
        // An empty list saves "[]", which is not empty text, so LaunchActivity.needSelectLanguage
        // then treats the choice as made.
        SPUtils.getInstance().put(DownloadConfig.languageListKey, new Gson().toJson(selectedCodes));
    }
}
