/*
 * Extends the base video view with a local-or-online classification, error and success analytics,
 * and a blurred thumbnail behind the video. setUrl picks the play type once, and onError and
 * onInfo later use it to choose event names. setVideoThumbBg adds a bottom-most ImageView and
 * stores a URL; nothing is loaded until onVideoSizeChanged reports a tall or square video. Only
 * then is the thumbnail fetched, blurred and darkened off the main thread. initRenderView inserts
 * the render surface above that thumbnail, and player callbacks are passed on to the registered
 * PlayerEventCallback.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lib.crash.report.CrashReporter;
import app.cache.config.DownloadConfig;
import app.media.util.PictureLoader;
import app.download.task.Analytics;
import app.player.base.BasePlayer;
import player.listener.PlayerEventCallback;

import com.blankj.utilcode.util.Utils;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.common.videoplayer.controller.BaseVideoController;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;
import com.ralrilor.common.videoplayer.render.GLSurfaceRenderView;
import com.ralrilor.common.videoplayer.render.SurfaceRenderView;
import com.ralrilor.common.videoplayer.render.TextureRenderView;
import com.ralrilor.common.videoplayer.ui.VideoView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.util.Map;

public class CustomVideoView<P extends BasePlayer> extends VideoView<P> {

    public static final String TAG = CustomVideoView.class.getSimpleName();
    public PlayerEventCallback playerEventListener;
    public VideoStateChangeListener videoStateChangeListener;
    /**
     * -1 means not yet classified, 1 local and 2 online. A value other than 2 is logged as local.
     */
    public int playType = -1;
    public ImageView thumbView;
    public String thumbUrl;
    /**
     * Makes sure the blur runs at most once per thumbnail URL; setVideoThumbBg clears it when a
     * new URL is set.
     */
    public boolean thumbBlurred;
    public VideoInfo videoInfo;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if(videoStateChangeListener != null) {
            // Notified after the base class has recorded the new state, so the listener sees the
            // updated value.
            videoStateChangeListener.onPlayStateChanged(playState);
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
    }

    @Override
    public void setVideoController(BaseVideoController mediaController) {
        super.setVideoController(mediaController);
        if(mediaController != null) {
            // Brings a newly attached controller up to date with the state the view is already in,
            // rather than waiting for the next change.
            mediaController.setPlayState(getCurrentPlayState());
        }
    }

    /**
     * 设置需要播放的视频地址
     * @param url  视频地址
     */
    @Override
    public void setUrl(String url, Map<String, String> headers) {
        super.setUrl(url, headers);
        Uri uri = Uri.parse(url);

        if (playType == -1) {
            if ("android.resource".equals(uri.getScheme()) || "file".equals(uri.getScheme())
                    || "content".equals(uri.getScheme()) || uri.getScheme() == null || url.startsWith(DownloadConfig.downloadPath)) {
                playType = 1;
            } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()) || url.startsWith("http")) {
                playType = 2;
            } else {
                playType = 1;
            }
        }
    }

    /**
     * 设置类型
     *
     * @param type 1 为本地播放，2 为在线播放
     */
    public void setPlayType(int type) {
        playType = type;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        if(this.playerEventListener != null) {
            this.playerEventListener.onCompletion();
        }

    }

    @Override
    public boolean setSpeed(PlaySpeed playSpeed) {
        // Skips the base implementation: it stores the speed in the shared field, applies it to
        // the player, and returns false when speed changes are not allowed.
        if (canChangeSpeed()) {
            speed = playSpeed.value;
            mediaPlayer.setSpeed(speed);
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(long msec) {
        // Outside the playback state the request is dropped, not queued.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);

        }
    }

    @Override
    public void onError(Throwable t, int what, int extra) {
        super.onError(t, what, extra);
        if (playerEventListener != null)
            playerEventListener.onError(t, what, extra);
        new StringBuilder("onError: \tvideoInfo\t").append(videoInfo).append("\tthrowable\t").append(t)
                .append("\twhat\t").append(what)
                .append("\textra\t").append(extra)
                .toString();

        // A zero error code is still forwarded and sent to the crash reporter, but produces no
        // analytics events.
        if (what != 0) {
            if (null != videoInfo) {
                Application context = Utils.getApp();
                // Copies fields into locals so the whole bundle is built from one consistent
                // snapshot.
                int playType = this.playType;
                VideoInfo playInfo = videoInfo;

                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("what", what);
                    bundle.putInt("extra", extra);
                    bundle.putInt("type", playType);
                    String pageUrl = playInfo.pageUrl;
                    if (!TextUtils.isEmpty(pageUrl)) {
                        // Long page URLs are cut: a 120-character URL becomes its first 95
                        // characters, while one of 99 characters is sent whole.
                        if (pageUrl.length() >= 100) {
                            pageUrl = pageUrl.substring(0, 95);
                        }
                        bundle.putString("pageUrl", pageUrl);
                    }
                    bundle.putBoolean("isM3u8", playInfo.isM3u8);
                    bundle.putString("resolution", playInfo.resolution);
                    bundle.putString("extension", playInfo.extension);
                    bundle.putInt("cExtrVcode", DownloadConfig.retryCount);
                    bundle.putInt("rExtrVcode", 7);

                    // File size is attached only for local playback. Its own catch keeps a bad
                    // path from losing the rest of the event, and the outer catch keeps analytics
                    // failures out of the error path.
                    if (playType == 1) {
                        try {
                            long videoLength = new File(playInfo.path).length();
                            bundle.putLong("videoSize", videoLength);
                        } catch (Exception ignored) {
                        }
                    }

                    Analytics.logEvent(context, "video_play_failed_data", bundle);
                } catch (Exception ignored) {
                }
            }

            // Logged even when videoInfo is null. A type of -1 counts as local here.
            Analytics.logEvent(Utils.getApp(), playType != 2 ? "play_local_failure" : "play_remote_failure");

        }

        try {
            // When t is not an Exception, for example an Error, the cast throws
            // ClassCastException. The catch absorbs it, so such throwables reach only the
            // listener, not the crash reporter.
            CrashReporter.report((Exception) t);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        if(playerEventListener != null) {
            playerEventListener.onVideoSizeChanged(width, height);
        }
        // A positive-sized video no wider than it is tall, for example 720×1280, triggers the
        // thumbnail blur. A landscape size such as 1920×1080, or a zero dimension, clears the
        // thumbnail image instead.
        if (width > 0 && height > 0 && width <= height) {
            if (thumbView != null && !thumbBlurred) {
                thumbBlurred = true;
                // The bitmap is loaded by URL. Its callback blurs the pixels in place with
                // RenderScript, radius 10, then draws a translucent black layer over a copy, with
                // alpha 0x4D or about 30%. The result is emitted as a single item. subscribeOn
                // puts the work on the io scheduler, and observeOn delivers it on the main thread.
                Flowable.<Bitmap>create(emitter -> PictureLoader.LoaderHolder.instance.loadBitmap(thumbUrl, input -> {
                    RenderScript rs = RenderScript.create(Utils.getApp());
                    Allocation bitmapAllocation = Allocation
                            .createFromBitmap(rs, input);
                    Allocation outAllocation = Allocation
                            .createTyped(rs, bitmapAllocation.getType());
                    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur
                            .create(rs, Element.U8_4(rs));
                    blur.setInput(bitmapAllocation);
                    blur.setRadius(10);
                    blur.forEach(outAllocation);
                    // The blurred pixels are written back into the loaded bitmap itself, which
                    // then serves as the bottom layer of the output.
                    outAllocation.copyTo(input);
                    rs.destroy();

                    Bitmap output = null;
                    if (input != null) {
                        int width1 = input.getWidth();
                        int height1 = input.getHeight();

                        Bitmap mask = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
                        mask.eraseColor(Color.parseColor("#4D000000"));
                        output = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(output);
                        canvas.drawBitmap(input, 0, 0, null);
                        canvas.drawBitmap(mask, 0, 0, null);
                        canvas.save();
                        canvas.restore();
                    }
                    //调用emitter对象的onNext方法将Bitmap对象传递给Subscriber，然后调用emitter对象的onComplete方法表示处理完成。
                    emitter.onNext(output);
                    emitter.onComplete();

                }), BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())  //将上面逻辑封装成Flowable 对象下面是具体切回主线程什么的处理
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableSubscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                // Checked again on the main thread, because the thumbnail view may
                                // be gone by the time the work finishes.
                                if (bitmap != null && getThumbView(CustomVideoView.this) != null) {
                                    getThumbView(CustomVideoView.this).setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


            }
        } else if (this.thumbView != null) {
            thumbView.setImageBitmap((Bitmap) null);
        }


    }

    public static ImageView getThumbView(CustomVideoView customVideoView) {
        // Static accessor, so the anonymous subscriber reads the field through the outer instance.
        return customVideoView.thumbView;
    }


    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (playerEventListener != null)
            playerEventListener.onInfo(what, extra);

        // 开始渲染时视为播放成功
        if (what == 3 || what == 10002) {
            Analytics.logEvent(Utils.getApp(), playType != 2 ? "play_local_success" : "play_remote_success");
        }

    }

    @Override
    public void initRenderView() {
        // The old surface is detached and released first, so the container holds just the new one.
        if (renderView != null) {
            playerContainer.removeView(renderView.getView());
            renderView.release();
        }

        // Render type codes: 9002 builds a SurfaceView-based view, 9001 a TextureView-based one,
        // and 9003 a GLSurfaceView-based one.
        if (renderViewType == 9002) {
            renderView = new SurfaceRenderView(getContext(), mediaPlayer);
        } else if (renderViewType == 9001) {
            renderView = new TextureRenderView(getContext(), mediaPlayer);
        } else if (renderViewType == 9003) {
            renderView = new GLSurfaceRenderView(getContext(), mediaPlayer);
        }
        if (renderView == null || renderView.getView() == null)
            return;
        attachRenderView(renderView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Child index 1 places the surface directly above the thumbnail at index 0, so it draws on
        // top. Without a thumbnail, it goes to the bottom.
        playerContainer.addView(renderView.getView(), thumbView == null ? 0 : 1, params);
    }


    public void setVideoStateChangeListener(VideoStateChangeListener playerStateChangeListener) {
        videoStateChangeListener = playerStateChangeListener;
    }

    public void setVideoThumbBg(String url) {
        // Ignored when the container is not ready or the URL is empty. The ImageView is created
        // once and then reused for later URLs.
        if (playerContainer != null && !TextUtils.isEmpty(url)) {
            if (thumbView == null) {
                thumbView = new ImageView(getContext());
                ((ImageView) thumbView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                playerContainer.addView(thumbView, 0, params);
            }
            // Nothing is loaded here; this only arms the blur for the next suitable
            // onVideoSizeChanged.
            thumbBlurred = false;
            thumbUrl = url;
        }
    }

    public void setPlayerEventListener(PlayerEventCallback callback) {
        this.playerEventListener = callback;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public interface VideoStateChangeListener {
        void onPlayStateChanged(int state);
    }
}
