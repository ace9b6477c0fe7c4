/*
 * Contract AbstractVideoView uses to swap render views; getView returns what is added to the
 * layout.
 */
package com.ralrilor.common.videoplayer.render;

import android.view.View;

/**
 * 渲染视频画面的 View，把 Surface 交给播放器
 */
public interface IRenderView {
    View getView();

    void setVideoSize(int width, int height);

    void setScaleType(int scaleType);

    void setVideoRotation(int degree);

    void release();
}
