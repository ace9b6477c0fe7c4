/*
 * A video view over AbstractVideoView that passes most callbacks straight to the superclass.
 * onError does not call super; instead it sets play state 6009. setPlayerFactory refuses a null
 * factory before storing it.
 */
package com.ralrilor.common.videoplayer.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.player.base.BasePlayer;
import app.player.base.PlayerFactory;

import com.ralrilor.common.videoplayer.controller.BaseVideoController;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;

/**
 * 视频播放器
 */
public class VideoView<P extends BasePlayer> extends AbstractVideoView<P> {

    public VideoView(Context context) {
        // Both shorter constructors chain to the three-argument one, with null attributes and
        // style 0 as defaults.
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onError(Throwable e, int playerWhat, int playerExtra) {
        // The error is turned into play state 6009 through setPlayState, which passes it on to
        // super.setPlayState.
        setPlayState(6009);
        String info = "onError: \twhat\t" + playerWhat + "\textra\t" + playerExtra;
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        String info = "onInfo: \twhat\t" + what + "\textra\t" + extra;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
    }

    /**
     * 设置播放器工厂，不能为空
     *
     * @param playerFactory 播放器工厂
     */
    public void setPlayerFactory(PlayerFactory<P> playerFactory) {
        // Throws before assigning, so the stored factory is never replaced with null through this
        // method.
        if (playerFactory == null) {
            throw new IllegalArgumentException("PlayerFactory can not be null!");
        }

        this.playerFactory = playerFactory;
    }

    @Override
    public void setVideoController(BaseVideoController controller) {
        super.setVideoController(controller);
    }

}
