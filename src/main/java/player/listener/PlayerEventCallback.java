package player.listener;

/**
 * The offset values in onError and onBufferingUpdate are passed through as given.
 */
public interface PlayerEventCallback {

    void onPrepared();

    void onError(Throwable e, int code, int offset);

    void onVideoSizeChanged(int width, int height);

    void onCompletion();

    void onBufferingUpdate(int percent, int offset);

}
