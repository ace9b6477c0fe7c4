/*
 * Playback rates to choose from; value is the multiplier that AbstractVideoView.setSpeed passes to
 * the player.
 */
package com.ralrilor.common.videoplayer.controller;

/**
 * 播放倍速
 */
public enum PlaySpeed {
    DOUBLE_SPEED(2f), ONE_AND_HALF_SPEED(1.5f), ONE_AND_QUARTER_SPEED(1.25f), NORMAL_SPEED(1f),
    THREE_QUARTERS_SPEED(0.75f);

    public final float value;

    PlaySpeed(float value) {
        this.value = value;
    }
}
