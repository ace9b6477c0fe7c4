/*
 * Adapts IjkMediaPlayer to BasePlayer. initPlayer creates the native player, registers this object
 * for each listener and applies the configured options, so it must run before any other method
 * touches mediaPlayer. Playback calls catch IllegalStateException and report it as onError(null,
 * 0, 0), while native callbacks are forwarded to eventCallback. The loopMode, mediaCodecEnabled
 * and bufferedPercentage fields keep state between calls so that reset can restore settings and
 * getBufferedPercentage can answer without querying the player.
 */
package app.player.ijk;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.player.base.BasePlayer;
import app.player.base.PlayerConfigManager;
import player.config.MediaItem;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直接集成IMediaPlayer的播放器内核
 */
public class IjkVideoPlayer extends BasePlayer<IjkMediaPlayer> implements
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener,
        IjkMediaPlayer.OnNativeInvokeListener {

    /**
     * Gets the Application through reflection on ActivityThread.currentApplication, and sets
     * nothing if that yields null. android.resource URIs are opened as asset descriptors and read
     * through AssetMediaDataSource. Any other scheme is passed to the player together with the
     * headers, and any exception escaping this block becomes onError(null, 0, 0).
     */
    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            Application application = null;
            try {
                application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (application != null) {
                Context context = application;
                Uri uri = Uri.parse(path);
                if ("android.resource".equals(uri.getScheme())) {
                    AssetMediaDataSource rawDataSourceProvider = null;
                    try {
                        AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                        rawDataSourceProvider = new AssetMediaDataSource(fd);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setDataSource(rawDataSourceProvider);
                } else {
                    mediaPlayer.setDataSource(context, uri, headers);
                }
            }
        } catch (Exception e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    /**
     * Wraps the descriptor in AssetMediaDataSource, which reads the whole asset into memory when
     * the player first asks for its size.
     */
    @Override
    public void setDataSource(AssetFileDescriptor fd) {
        try {
            mediaPlayer.setDataSource(new AssetMediaDataSource(fd));
        } catch (Exception e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    @Override
    public void initPlayer() {
        super.initPlayer();
        mediaPlayer = new IjkMediaPlayer();
        // The native log level is INFO when the config's debug flag is set and silent otherwise.
        IjkMediaPlayer.native_setLogLevel(PlayerConfigManager.getInstance().debug ? IjkMediaPlayer.IJK_LOG_INFO : IjkMediaPlayer.IJK_LOG_SILENT);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnNativeInvokeListener(this);

        IjkMediaPlayer ikPlayer = mediaPlayer;

        // Each MediaItem is applied as a player option, with index as the category and url as the
        // option name. A state of 0 sets the numeric value from duration, and any other state sets
        // the string value from title.
        List<MediaItem> options = PlayerConfigManager.getInstance().options;
        if (options != null && options.size() > 0) {
            for (MediaItem mediaItem : options) {
                if (mediaItem.state == 0) {
                    ikPlayer.setOption(mediaItem.index, mediaItem.url, mediaItem.duration);
                } else {
                    ikPlayer.setOption(mediaItem.index, mediaItem.url, mediaItem.title);
                }
            }
        }

        // When the config asks for it, MediaCodec decoding is enabled with auto-rotation and
        // resolution-change handling; unlike setMediaCodec, this does not set mediacodec-hevc.
        if (PlayerConfigManager.getInstance().useMediaCodec) {
            ikPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ikPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            ikPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        }

        // Accurate seeking is enabled whatever the config says.
        ikPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
    }

    @Override
    public void setMediaCodec(boolean isOpen) {
        // Remembered so that reset can apply the same four codec options again.
        mediaCodecEnabled = isOpen;
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", isOpen ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", isOpen ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", isOpen ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", isOpen ? 1 : 0);
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        // Calls made in the wrong player state throw IllegalStateException, which is reported as
        // an error with a null throwable and zero codes; pause, prepareAsync and seekTo handle it
        // the same way.
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        // Detaching the listeners first stops callbacks from reaching eventCallback while the
        // player is torn down. The native release then runs on a new thread that reads the player
        // through getMediaPlayer, so the caller does not wait for it.
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        new Thread() {
            @Override
            public void run() {
                try {
                    IjkMediaPlayer tmp = (IjkMediaPlayer) getMediaPlayer(IjkVideoPlayer.this);
                    tmp.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 重置播放器
     */
    @Override
    public void reset() {
        // After the native reset, the size listener is registered again and the looping and codec
        // settings stored in fields are applied again.
        mediaPlayer.reset();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // Looping is on only when loopMode equals 2002.
        mediaPlayer.setLooping(loopMode == 2002);
        setMediaCodec(mediaCodecEnabled);
    }

    /**
     * 视频是否播放中
     */
    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * 调整进度
     */
    @Override
    public void seekTo(long time) {
        try {
            // The long time is narrowed to int for the native call.
            mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            eventCallback.onError(null, 0, 0);
        }
    }

    /**
     * 获取当前播放的位置
     */
    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 获取视频总时长
     */
    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setVolume(float v1, float v2) {
        mediaPlayer.setVolume(v1, v2);
    }

    /**
     * 设置是否循环播放
     */
    @Override
    public void setLooping(int loopMode) {
        this.loopMode = loopMode;
        mediaPlayer.setLooping(this.loopMode == 2002);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    @Override
    public int getBufferedPercentage() {
        // Returns the last value stored by onBufferingUpdate instead of querying the player.
        return this.bufferedPercentage;
    }

    @Override
    public long getTcpSpeed() {
        return mediaPlayer.getTcpSpeed();
    }


    /**
     * 播放器的监听回调
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra, Throwable throwable) {
        // The error is marked as handled only when a callback exists to receive it.
        if (eventCallback != null) {
            eventCallback.onError(throwable, what, extra);
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (eventCallback != null) {
            eventCallback.onCompletion();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // As with onError, returning true marks the event as consumed only when a callback is
        // present.
        if (eventCallback != null) {
            eventCallback.onInfo(i, i1);
            return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        bufferedPercentage = i;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (eventCallback != null) {
            eventCallback.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
        // The size is read from the player rather than from the parameters, and a zero width or
        // height is skipped, so the callback never receives an empty size.
        int videoWidth = iMediaPlayer.getVideoWidth();
        int videoHeight = iMediaPlayer.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0) {
            if (eventCallback != null) {
                eventCallback.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }
    }

    @Override
    public boolean onNativeInvoke(int i, Bundle bundle) {
        // Every native invoke event is accepted without being inspected.
        return true;
    }

    /**
     * Static accessor that the release thread uses to read the given instance's mediaPlayer field.
     */
    public static Object getMediaPlayer(IjkVideoPlayer proxy) {
        return proxy.mediaPlayer;
    }

}
