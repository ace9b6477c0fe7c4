/*
 * Receives the playable path that PlaybackResolver produces for a downloaded m3u8 video and plays
 * it in the fragment's player. The ready callback does nothing.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import app.video.download.DownloadListener;

import com.ralrilor.app.ivideo.data.VideoInfo;

public class PlayUrlCallback implements DownloadListener {
   public final MasterListCallback listCallback;
   public final VideoInfo info;

    public PlayUrlCallback(MasterListCallback listCallback, VideoInfo mVideoInfo) {
        this.listCallback = listCallback;
        this.info = mVideoInfo;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onFileSaved(String path) {
        // The result can arrive after the screen has closed, so nothing is played if the activity
        // is gone, destroyed or finishing.
        if (listCallback.masterFragment.getActivity() == null || listCallback.masterFragment.getActivity().isDestroyed() || listCallback.masterFragment.getActivity().isFinishing()) return;
        if (listCallback.masterFragment.videoView != null) listCallback.masterFragment.playUrl(path);
    }


}
