package app.player.presenter.impl;

import android.text.TextUtils;

import app.cache.network.listener.ActionListener;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedSection;
import app.download.task.Analytics;
import app.player.view.UrlPlayerView;

import com.ralrilor.app.ivideo.data.VideoInfo;

import java.util.List;

/**
 * Turns a video-detail lookup for one feed item into a showVideoInfo call; view must be a
 * UrlPlayerView or the cast fails.
 */
public class ParseResultCallback implements ActionListener {

    public final FeedSection item;
    public final Object view;

    public ParseResultCallback(DirectUrlPresenter directUrlPresenter, FeedSection item, Object view) {
        this.item = item;
        this.view = view;
    }

    @Override
    public void onResult(final VideoDetail videoDetail) {
        VideoInfo videoInfo = Analytics.toVideoInfo(item);
        List<VideoDetail.VideoFormat> formats = videoDetail.formats;
        // Only the first format decides success: it must exist and carry a non-empty url.
        if (formats != null && formats.size() > 0 && videoDetail.formats.get(0) != null) {
            if (!TextUtils.isEmpty(videoDetail.formats.get(0).url)) {
                ((UrlPlayerView) view).showVideoInfo(videoInfo, videoDetail.formats, videoDetail.m_formats, true);
                return;
            }
        }
        ((UrlPlayerView) view).showVideoInfo(videoInfo, null, null, false);
    }

    @Override
    public void onStatus(boolean success, String statusMessage, String errorMessage) {
        // Any status callback is treated as failure, whatever the success flag says.
        VideoInfo videoInfo = Analytics.toVideoInfo(item);
        ((UrlPlayerView) view).showVideoInfo(videoInfo, null, null, false);
    }

}
