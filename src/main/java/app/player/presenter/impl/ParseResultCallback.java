/*
 * Each outcome ends in exactly one showVideoInfo call, made only while the presenter's weakly held
 * view is still a UrlPlayerView.
 */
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
 * Turns a video-detail lookup for one feed item into a showVideoInfo call on the presenter's view,
 * if that view is still alive and is a UrlPlayerView.
 */
public class ParseResultCallback implements ActionListener {

    /**
     * The feed entry that is turned into a VideoInfo for every outcome.
     */
    public final FeedSection item;
    /**
     * Source of the weakly held view; the callback holds no view of its own.
     */
    public final DirectUrlPresenter presenter;

    public ParseResultCallback(DirectUrlPresenter directUrlPresenter, FeedSection item) {
        this.item = item;
        this.presenter = directUrlPresenter;
    }

    @Override
    public void onResult(final VideoDetail videoDetail) {
        Object view = presenter.ref.get();
        if (!(view instanceof UrlPlayerView)) return;
        VideoInfo videoInfo = Analytics.toVideoInfo(item);
        List<VideoDetail.VideoFormat> formats = videoDetail.formats;
        // Success needs a non-null first format with a non-empty url. For example, formats holding
        // one entry whose url is "" is reported as failure with null lists.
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
        Object view = presenter.ref.get();
        if (!(view instanceof UrlPlayerView)) return;
        VideoInfo videoInfo = Analytics.toVideoInfo(item);
        ((UrlPlayerView) view).showVideoInfo(videoInfo, null, null, false);
    }

}
