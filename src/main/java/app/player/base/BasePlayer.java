/*
 * Abstract player core whose engine object of type T sits in mediaPlayer. Subclasses supply
 * playback, data sources, surfaces, looping, speed and buffering. Only the no-op initPlayer and
 * the storing of the event callback are implemented here.
 */
package app.player.base;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import player.listener.PlayerEventCallback;

import java.util.Map;

/**
 * 播放器内核的抽象，由 PlayerFactory 创建
 */
public abstract class BasePlayer<T> {
    public T mediaPlayer;
    /**
     * Stored by setPlayerEventListener; it is null until that method is called.
     */
    public PlayerEventCallback eventCallback;
    public int loopMode;
    public boolean mediaCodecEnabled;
    public int bufferedPercentage;

    /**
     * Empty by default, so subclasses that need no setup can leave it alone.
     */
    public void initPlayer() {
    }

    public void setPlayerEventListener(PlayerEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * One overload takes a path with request headers; the other takes an asset file descriptor.
     */
    public abstract void setDataSource(String path, Map<String, String> headers);

    public abstract void setDataSource(AssetFileDescriptor fd);

    public abstract void setMediaCodec(boolean isOpen);

    public abstract void start();

    public abstract void pause();

    public abstract void prepareAsync();

    public abstract void release();

    public abstract void reset();

    public abstract boolean isPlaying();

    public abstract void seekTo(long time);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setVolume(float v1, float v2);

    public abstract void setLooping(int loopMode);

    public abstract void setSurface(Surface surface);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSpeed(float speed);

    public abstract int getBufferedPercentage();

    /**
     * Abstract like the rest, so each engine decides how it measures network speed.
     */
    public abstract long getTcpSpeed();
}
