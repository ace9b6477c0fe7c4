/*
 * Player overlay that turns gestures on for player state 7002 and off for 7001 and 7003, leaving
 * the setting alone for other states, and logs an analytics event on 7002. Any visible volume,
 * brightness or seek dialog is hidden when the state actually changes, before super runs.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.common.videoplayer.ui.FloatingStandardVideoController;

import player.control.FullScreenControl;

public class IFunVideoController<T extends FullScreenControl> extends FloatingStandardVideoController<T> {

    public IFunVideoController(Context context) {
        super(context);
    }

    public IFunVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IFunVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPlayerState(int playerState) {
        // A repeat of the current state leaves open dialogs as they are.
        if (playerState != currentPlayerState) {
            if (volumeDialog != null && volumeDialog.visible) {
                volumeDialog.hide();
            }
            if (brightnessDialog != null && brightnessDialog.visible) {
                brightnessDialog.hide();
            }
            if (seekDialog != null && seekDialog.visible) {
                seekDialog.hide();
            }
        }
        super.setPlayerState(playerState);
        switch (playerState) {
            case 7001:
            case 7003:
                // 非全屏状态关闭手势
                setIsGestureEnabled(false);
                break;
            case 7002:
                setIsGestureEnabled(true);
                Analytics.logEvent(getContext(), "player_video_full_screen");
                break;
            default:
                break;
        }
    }

    @Override
    public void setPlayState(int playState) {
        // Adds nothing to the base behaviour.
        super.setPlayState(playState);
    }


    public void setVideoInfo(VideoInfo videoInfo) {
        // An empty or null title keeps the current one; videoInfo must not be null.
        if (!TextUtils.isEmpty(videoInfo.title)) {
            setTitle(videoInfo.title);
        }
    }
}
