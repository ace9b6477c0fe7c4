/*
 * Callbacks for when a download is ready and a file is saved.
 */
package app.video.download;

public interface DownloadListener {

    public void onReady();
    public void onFileSaved(String path);
}
