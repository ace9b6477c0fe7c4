/*
 * Receives the download callbacks for a video on the detail screen. Once the file is saved
 * locally, it plays the file in the fragment's player with the VideoInfo given at construction.
 */
package app.ui.listener;

import app.video.download.DownloadListener;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;

public class DetailParseListener implements DownloadListener {
    public final DetailFragment fragment;
    public final VideoInfo info;
    public final String url;

    public DetailParseListener(DetailFragment fragment, VideoInfo info, String url) {
        this.fragment = fragment;
        this.info = info;
        this.url = url;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onFileSaved(String localPath) {
        // The save can finish after the screen has closed, so playback is skipped when the
        // activity is null, finishing or destroyed.
        if (fragment.getActivity() == null || fragment.getActivity().isDestroyed() || fragment.getActivity().isFinishing()) {
            return;
        }

        if (fragment.videoPlayer != null) {
            fragment.playVideo(info, localPath);
        }
    }
}
