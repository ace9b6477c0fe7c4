/*
 * Player controller for local video, built on a floating standard controller. When a
 * CustomVideoView is attached, it registers itself as that view's player event listener. It closes
 * any open volume, brightness or seek dialog when the player state changes, and sets the
 * thumbnail's scale type from the video's aspect ratio. After the parent handles a play state,
 * state 6006 and audio-only mode put the back button or the thumbnail back into view.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.download.task.Analytics;
import player.listener.PlayerEventCallback;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.common.videoplayer.ui.FloatingStandardVideoController;

public class LocalVideoController extends FloatingStandardVideoController<CustomVideoView> implements PlayerEventCallback {
    public static final String TAG2 = LocalVideoController.class.getSimpleName();
    public float aspectRatio;
    public boolean audioOnly;

    @Override
    public void setPlayerState(int playerState) {
        // Dialogs close only on a real change of state; setting the same state again leaves them
        // open.
        if (playerState != currentPlayerState) {
            if (null != volumeDialog && volumeDialog.visible) volumeDialog.hide();
            if (null != brightnessDialog && brightnessDialog.visible) brightnessDialog.hide();
            if (null != seekDialog && seekDialog.visible) seekDialog.hide();
        }
        super.setPlayerState(playerState);
        // This check sits outside the change test, so the event is logged every time state 7002 is
        // set, even when it equals the current state.
        if (playerState == 7002){
            Analytics.logEvent(getContext(), "player_video_full_screen");
        }

    }

    public LocalVideoController(Context context) {
        super(context);
    }

    public LocalVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LocalVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void showControls() {
        super.showControls();
        // The back button is made visible each time controls are shown, whatever the parent did
        // with it.
        backBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onError(Throwable throwable, int what, int extra) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Width over height as a float: 1920x1080 gives 1.78 and keeps FIT_CENTER, while 720x1280
        // gives 0.56 and switches the thumbnail to CENTER_CROP. A height of 0 gives Infinity or
        // NaN, neither of which is below 1, so FIT_CENTER is used.
        aspectRatio = width * 1.0f / height;
        if (null != thumbView) {
            thumbView.setScaleType(aspectRatio < 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void initView() {
        super.initView();
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    @Override
    public void setMediaPlayer(CustomVideoView mediaPlayerControl) {
        super.setMediaPlayer(mediaPlayerControl);
        // The cast relies on the parent having stored the passed control in playerControl; if that
        // field is null, no listener is registered here.
        if (null != playerControl) {
            ((CustomVideoView) playerControl).setPlayerEventListener(this);
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if (playState == 6006) {
            backBtn.setVisibility(View.VISIBLE);
        }
        // In audio-only mode the thumbnail is shown again after every play state, undoing any hide
        // the parent applied for that state.
        if (audioOnly) {
            thumbView.setVisibility(VISIBLE);
        }
    }

    public void setVideoInfo(VideoInfo info) {
        // A null or empty title is skipped and the current title is kept; info itself must not be
        // null.
        if (!TextUtils.isEmpty(info.title)) setTitle(info.title);
    }

    @Override
    public boolean isSimpleLayout() {
        return true;
    }
}
