/*
 * Lets a listener override only the PlayerEventCallback events it needs; any event left without an
 * override is ignored.
 */
package player.listener;

/**
 * No-op defaults for every method.
 */
public abstract class PlayerEventAdapter implements PlayerEventCallback {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onError(Throwable e, int code, int offset) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onCompletion() {
    }
}
