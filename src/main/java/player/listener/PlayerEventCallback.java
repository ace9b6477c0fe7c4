package player.listener;

/**
 * The offset value in onError is passed through as given.
 */
public interface PlayerEventCallback {

    void onPrepared();

    void onError(Throwable e, int code, int offset);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    void onCompletion();

}
