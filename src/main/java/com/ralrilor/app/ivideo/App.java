package com.ralrilor.app.ivideo;

import android.app.Application;

import app.cache.config.DownloadConfig;
import app.media.util.DefaultOptions;
import app.media.util.VideoRepository;
import app.player.base.PlayerConfigManager;
import app.video.aria.rpc.client.AriaClient;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

import player.cache.LruProgressCache;
import player.cache.ProgressDatabase;
import player.config.PlayerConfig;

/**
 * Sets up what the screens expect before the first one starts: utilcode, the database, the
 * player's global config, the saved settings and the download engine.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because utilcode helpers such as SPUtils work only after Utils.init.
        Utils.init(this);
        VideoRepository.init(this);
        DefaultOptions.setApplication(this);
        // Settings are read here, before any screen reads DownloadConfig.
        DownloadConfig.loadSettings();

        // global player config, after DefaultOptions has the application
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        builder.bufferSize = 9001;
        builder.progressCache = new LruProgressCache();
        builder.seekStep = 8002;
        builder.progressDatabase = ProgressDatabase.getInstance(this);
        builder.items = DefaultOptions.getPlayerOptions();
        // getDimension returns pixels as a float, and the cast drops the fraction, so 120.75
        // becomes 120.
        builder.height = (int) getResources().getDimension(R.dimen.video_play_end_height);
        PlayerConfigManager.getInstance().apply(builder);

        // aria2c start and connect wait on the process, so off the main thread
        new Thread(() -> AriaClient.socket.connect()).start();
    }
}
