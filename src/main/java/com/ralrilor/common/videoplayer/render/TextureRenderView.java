/*
 * Draws video through a TextureView. When the texture first becomes available, a Surface is made
 * from it and given to the player. That SurfaceTexture is kept so a reattached view can show it
 * again. Sizing goes through ScaleHelper, as in SurfaceRenderView.
 */
package com.ralrilor.common.videoplayer.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.player.base.BasePlayer;
import lib.video.player.core.scale.ScaleHelper;

/**
 * TextureView 渲染，画面可变换
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    public final ScaleHelper scaleHelper = new ScaleHelper();
    public final BasePlayer player;
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public TextureRenderView(Context context, BasePlayer player) {
        super(context);
        this.player = player;
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            scaleHelper.videoWidth = width;
            scaleHelper.videoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void setScaleType(int scaleType) {
        scaleHelper.scaleType = scaleType;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        scaleHelper.videoRotation = degree;
        setRotation(degree);
    }

    @Override
    public void release() {
        // This class frees both objects here, because onSurfaceTextureDestroyed returns false and
        // so keeps ownership of the texture.
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] spec = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec[0], spec[1]);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // 复用已有的 SurfaceTexture，切回前台时画面不黑
        if (surfaceTexture != null) {
            // Puts the kept texture back on the view. The player still holds the Surface made from
            // it, so the player is not set again.
            setSurfaceTexture(surfaceTexture);
        } else {
            surfaceTexture = texture;
            surface = new Surface(texture);
            // The player gets its Surface only on the first availability.
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning false tells TextureView not to release the texture, which keeps it alive for
        // reuse in onSurfaceTextureAvailable.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
