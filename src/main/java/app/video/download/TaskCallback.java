package app.video.download;

/**
 * Marker type for per-task callbacks; the code here casts it to VideoDownloadCallback.
 */
public interface TaskCallback {
}
