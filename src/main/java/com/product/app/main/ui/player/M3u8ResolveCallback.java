package com.product.app.main.ui.player;

import app.video.download.DownloadListener;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

/**
 * Plays a downloaded m3u8 in VideoPlayActivity once PlaybackResolver has written a playable file.
 */
public class M3u8ResolveCallback implements DownloadListener {
    public final VideoPlayActivity activity;
    public final VideoInfo info;

    public M3u8ResolveCallback(VideoPlayActivity activity, VideoInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * Nothing to do here; only onFileSaved acts.
     */
    @Override
    public void onReady() {

    }

    @Override
    public void onFileSaved(String path) {
        // Ignored once the activity is finishing.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // path is the rewritten cache playlist with absolute URIs, so it plays on its own.
        activity.playUrl(path);
        activity.videoController.setVideoInfo(info);
    }
}
