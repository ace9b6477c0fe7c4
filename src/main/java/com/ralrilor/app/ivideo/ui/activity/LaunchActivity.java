/*
 * Runs the splash screen: it fetches the remote config and copies its parts into DownloadConfig,
 * then either goes straight to MainActivity2 or shows GuidFragment. The request is asynchronous,
 * so languageSettings stays null, and needSelectLanguage returns false, until a response body has
 * been parsed. A failed request leaves every DownloadConfig value as it was.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.cache.config.DownloadConfig;
import app.cache.network.ApiClient;
import app.cache.network.service.HttpService;
import app.data.model.dto.BaseUrlConfig;
import app.data.model.dto.LanguageSettings;
import app.data.model.dto.UpdateSwitch;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.base.BaseBusinessActivity;
import com.ralrilor.app.ivideo.ui.fragment.GuidFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen. Loads the start-up config into DownloadConfig; the first start shows the guide
 * (GuidFragment, then LanguageFragment when needed), later starts open the main screen at once.
 */
public class LaunchActivity extends BaseBusinessActivity {

    public LanguageSettings languageSettings;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    public int getContainerId() {
        return R.id.fl_launch_container;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Runs on every create, including after recreation, so the config is fetched again before
        // the saved-state check returns.
        loadConfig();
        // With saved state, the fragment manager restores the fragments itself; adding
        // GuidFragment again would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        // The flag is read from the iFun_player preferences with false as the default, so a first
        // start or cleared data shows the guide.
        if (SPUtils.getInstance("iFun_player").getBoolean("first_mainactivity", false)) {
            startActivity(new Intent(this, MainActivity2.class));
            finish();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(getContainerId(), new GuidFragment(), GuidFragment.TAG).commit();
        }
    }

    /**
     * The language choice is asked for when the config offers languages and says to ask, and no
     * choice is saved yet.
     */
    public boolean needSelectLanguage() {
        // All four conditions must hold: the settings are parsed, showLanguage equals 1, at least
        // one language is offered, and no JSON is saved under languageListKey. A saved "[]" counts
        // as a choice.
        return languageSettings != null && languageSettings.showLanguage == 1
                && DownloadConfig.languageList != null && !DownloadConfig.languageList.isEmpty()
                && TextUtils.isEmpty(SPUtils.getInstance().getString(DownloadConfig.languageListKey));
    }

    public void loadConfig() {
        HttpService service = ApiClient.getInstance().retrofit.create(HttpService.class);
        service.config().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject config = response.body();
                // A null body, as Retrofit gives for a non-success status, ends the callback here
                // with nothing changed.
                if (config == null) {
                    return;
                }
                Gson gson = new Gson();
                // A missing key gives a null element, which Gson turns into null; languageList
                // then keeps its earlier value.
                languageSettings = gson.fromJson(config.get("language"), LanguageSettings.class);
                if (languageSettings != null) {
                    DownloadConfig.languageList = languageSettings.itemLanguage;
                }
                UpdateSwitch updateSwitch = gson.fromJson(config.get("update"), UpdateSwitch.class);
                // Unlike the other values, this is always assigned, so a missing update block
                // turns updates off.
                DownloadConfig.isOpenUpdate = updateSwitch != null && updateSwitch.isOpenUpdate;
                BaseUrlConfig baseUrlConfig = gson.fromJson(config.get("base_url"), BaseUrlConfig.class);
                if (baseUrlConfig != null) {
                    DownloadConfig.siteUrl = baseUrlConfig.base_url;
                }
                if (config.has("api_key")) {
                    DownloadConfig.apiKey = config.get("api_key").getAsString();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }
}
