/*
 * Draws video through a SurfaceView. Each time the surface is created, its holder is handed to the
 * player. Layout size comes from ScaleHelper, using the video size, scale type and rotation set on
 * it.
 */
package com.ralrilor.common.videoplayer.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.player.base.BasePlayer;
import lib.video.player.core.scale.ScaleHelper;

/**
 * SurfaceView 渲染
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {
    public final ScaleHelper scaleHelper = new ScaleHelper();
    public final BasePlayer player;

    public SurfaceRenderView(Context context, BasePlayer player) {
        super(context);
        this.player = player;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The callback is registered here and removed in release; after that, new surfaces no
        // longer reach the player.
        holder.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Sizes of 0 or less are ignored and the previous size stays.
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
        getHolder().removeCallback(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] spec = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // Measures with the specs that ScaleHelper returns instead of the parent's specs.
        super.onMeasure(spec[0], spec[1]);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs on every creation, so a recreated surface is handed to the player again.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
