/*
 * Adds switching between named quality variants of a video and a "remembered" playback position to
 * the custom video view. setDefinitionLinkmap supplies a title-to-URL map. switchDefinition then
 * saves the position, loads the chosen URL, prepares the player and seeks back. It records the
 * title only after these steps, so a repeat request for the current title does nothing.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import player.control.FullPlayerControl;
import app.player.base.BasePlayer;

import com.ralrilor.common.videoplayer.controller.BaseVideoController;

import java.util.LinkedHashMap;

public class DefinitionVideoView<P extends BasePlayer> extends CustomVideoView<P> implements FullPlayerControl {

    public String currentDefinition;
    public LinkedHashMap<String, String> definitionStrMap;

    public DefinitionVideoView(Context context) {
        super(context);
    }

    public DefinitionVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinitionVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinkedHashMap<Object, String> getDefinitionMap() {
         // Always returns null; callers wanting the titles must use getDefinitionStrMap.
         return null;
    }
    public LinkedHashMap<String, String> getDefinitionStrMap() {
        return definitionStrMap;
    }


    public void switchDefinition(String title) {
        String videoUrl = definitionStrMap.get(title);
        // An unknown title, an empty URL or the title already playing returns early without
        // touching the player.
        if (TextUtils.isEmpty(videoUrl) || title.equals(currentDefinition))
            return;

        // Passing true pins the position before the URL changes, so the seek lands where playback
        // was.
        long position = getPlayPosition(true);
        // playType is not reset here, so the new URL keeps the classification of the first one.
        setUrl(videoUrl);
        preparePlayer(true);
        // Goes through CustomVideoView.seekTo, which acts only once the player is back in a
        // playback state.
        seekTo(position);
        currentDefinition = title;
    }

    public void setCurrentDefinition(String definition) {
        currentDefinition = definition;
    }

    public String getCurrentDefinition() {
        return currentDefinition;
    }

    public void setDefinitionLinkmap(LinkedHashMap<String, String> definitionStrMap) {
        this.definitionStrMap = definitionStrMap;
    }

    // 为 true 时记录当前位置，此后返回记录下的位置
    @Override
    public long getPlayPosition(boolean forcePosition) {
        // Outside the playback state this returns 0 and leaves the saved values untouched.
        if (isInPlaybackState()) {
            if (forcePosition) {
                currentPosition = mediaPlayer.getCurrentPosition();
                savedPosition = currentPosition;
                positionSaved = true;
            } else {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
            // Once a position has been forced, later calls return that saved value even as
            // playback moves on. For example, after forcing at 30000 ms, a call at 45000 ms still
            // returns 30000.
            return positionSaved ? savedPosition : currentPosition;
        }
        return 0;
    }

    @Override
    public void setVideoController(BaseVideoController mediaController) {
        super.setVideoController(mediaController);
    }

    @Override
    public void onError(Throwable t, int what, int extra) {
        super.onError(t, what, extra);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }
}
