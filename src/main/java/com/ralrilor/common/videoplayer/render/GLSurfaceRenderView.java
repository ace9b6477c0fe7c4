/*
 * Has only a constructor that passes through, so all sizing, scaling and surface handling is
 * inherited.
 */
package com.ralrilor.common.videoplayer.render;

import android.content.Context;

import app.player.base.BasePlayer;

/**
 * 渲染类型 9003；画面同 SurfaceRenderView 一样交给播放器
 */
public class GLSurfaceRenderView extends SurfaceRenderView {
    public GLSurfaceRenderView(Context context, BasePlayer player) {
        super(context, player);
    }
}
