package player.listener;

/**
 * No-op defaults for every method except onBufferingUpdate, which stays abstract, so every
 * subclass must implement it.
 */
public abstract class PlayerEventAdapter implements PlayerEventCallback {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onError(Throwable e, int code, int offset) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onCompletion() {
    }
}
