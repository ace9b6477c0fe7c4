/*
 * Runs on an IO thread to load one HLS task's playlist, follow a master playlist one level to its
 * variant, fetch the key if one is named, then rewrite index.m3u8 and queue the segments through
 * HlsDownloadManager. A false or thrown result ends in onFail, which reports to the callback
 * stored for the task id.
 */
package app.video.download;

import app.data.loader.DataLoader;
import app.video.download.playlist.PlaylistParser;
import app.video.download.playlist.model.PlaylistInfo;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches an HLS task's playlist (following a master playlist to its variant) and its key,
 * rewrites index.m3u8 to the local names and queues the segments.
 */
public class PlaylistFetchTask extends ThreadUtils.SimpleTask<Boolean> {
    public final String destPath;
    public final String indexUrl;
    public final long taskId;

    public PlaylistFetchTask(String destPath, String indexUrl, long taskId) {
        this.destPath = destPath;
        this.indexUrl = indexUrl;
        this.taskId = taskId;
    }

    @Override
    public Boolean doInBackground() throws Throwable {
        String url = indexUrl;
        PlaylistInfo playlist = fetch(url);
        // Only one hop is followed: the variant's own variantUri is not looked at, and its URI is
        // resolved against the master playlist's URL.
        if (playlist != null && playlist.variantUri != null) {
            url = DataLoader.resolveUrl(url, playlist.variantUri).toString();
            playlist = fetch(url);
        }
        if (playlist == null || playlist.segments.isEmpty()) return false;
        // modify is true only when the playlist names a key and downloadKeyFile reports success;
        // without a key no key request is made.
        boolean modify = playlist.keyUri != null
                && HlsDownloadManager.downloadKeyFile(destPath, DataLoader.resolveUrl(url, playlist.keyUri).toString());
        // tsNames is shared by all tasks: one task's names are written and read before another's.
        synchronized (HlsDownloadManager.tsNames) {
            HlsDownloadManager.rewriteIndexFile(modify, playlist.keyUri, destPath);
            HlsDownloadManager.addSubTasks(taskId, playlist, destPath);
        }
        return true;
    }

    private PlaylistInfo fetch(String url) throws IOException {
        InputStream in = HlsDownloadManager.fetchIndexStream(destPath, url);
        if (in == null) return null;
        // The stream is closed even when parsing throws.
        try {
            return PlaylistParser.parse(in, url);
        } finally {
            in.close();
        }
    }

    @Override
    public void onSuccess(Boolean ok) {
        if (!ok) onFail(new IOException("playlist not loaded: " + indexUrl));
    }

    @Override
    public void onFail(Throwable t) {
        TaskCallback callback = HlsDownloadManager.taskCallbacks.get(taskId);
        // With no callback for the id nothing is reported; String.valueOf turns a null message
        // into "null".
        if (callback != null) callback.onError(-1, String.valueOf(t.getMessage()));
    }
}
