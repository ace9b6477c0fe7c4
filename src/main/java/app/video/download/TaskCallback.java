/*
 * Callback for a segmented download's start, completion and errors.
 */
package app.video.download;

public interface TaskCallback {
    void onStart(int count, String ts0name);

    void onComplete();

    void onError(int code, String message);
}
