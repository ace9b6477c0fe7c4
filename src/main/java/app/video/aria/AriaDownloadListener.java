package app.video.aria;

/**
 * Events of one aria2 download (one gid), delivered on the main thread by AriaWebSocketListener.
 */
public interface AriaDownloadListener {
    void onStart(String gid);

    void onProgress(long total, long completed, long speed);

    void onComplete();

    void onError(int errorCode, String errorMessage);

    /**
     * The remaining events default to nothing; implementers need only the four above.
     */
    default void onPending() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onMessage(String message) {
    }

    default void onCancel() {
    }
}
