/*
 * Receives the result of the remote video parse that MasterListCallback starts. It shows the
 * download button and stores both format lists on the fragment for the download menu to use later.
 * When the first format has a URL, it sets the player thumbnail from the section and starts
 * playback with that URL. Status updates are ignored.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import app.cache.network.listener.ActionListener;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedSection;

import com.ralrilor.app.ivideo.data.VideoInfo;

public class FormatsCallback implements ActionListener {

   public final MasterListCallback listCallback;
   public final FeedSection section;

    public FormatsCallback(MasterListCallback listCallback, FeedSection section) {
        this.listCallback = listCallback;
        this.section = section;
    }

    @Override
    public void onResult(VideoDetail result) {
        // The button is shown before the formats are checked, so it appears even when the result
        // has no playable format.
        listCallback.masterFragment.downloadButton.setVisibility(View.VISIBLE);
        listCallback.masterFragment.formats = result.formats;
        listCallback.masterFragment.altFormats = result.m_formats;
        // Only the first format is ever played. If the list is empty, or the first entry is null
        // or has an empty URL, the player is left alone, but the lists are still stored.
        if (listCallback.masterFragment.formats != null && listCallback.masterFragment.formats.size() > 0) {
            if (result.formats.get(0) != null && !TextUtils.isEmpty(result.formats.get(0).url)) {
                final VideoInfo info = listCallback.masterFragment.buildVideoInfo(section);
                //缩略图
                listCallback.masterFragment.setVideoThumb(listCallback.masterFragment.videoController.getIvVideoThumb(), info.thumbnail);
                //播放地址
                listCallback.masterFragment.playUrl(result.formats.get(0).url);
            }
        }
    }

    @Override
    public void onStatus(boolean loading, String platform, String error) {

    }
}
