/*
 * Handles text typed into a keyword box. parseUrl fetches suggestions, and parseInput either
 * parses a link found in the text or runs a keyword search. Results go to the held view only while
 * its weak reference still points to a KeywordPlayerView. Outcomes are also logged through
 * Analytics, and the static DownloadConfig.videoCount is set to 2 after a parsed link, 1 after a
 * successful search and 3 after a failed one. Every Call is added to the inherited items list.
 */
package app.player.presenter.impl;

import app.cache.config.DownloadConfig;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.cache.network.listener.UrlListListener;
import app.data.loader.DataLoader;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.download.task.Analytics;
import app.holder.WeakHolder;
import retrofit2.Call;
import app.player.presenter.KeywordPresenter;
import app.player.view.KeywordPlayerView;

import com.ralrilor.app.ivideo.data.VideoInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParsePresenter<T> extends WeakHolder<T> implements KeywordPresenter<T> {

    /**
     * Success means a non-null, non-empty suggestion list; onEmpty passes null with success false.
     */
    public void parseUrl(String orgUrl) {
        Call request = DataLoader.loadSuggestions( orgUrl, new UrlListListener() {
            @Override
            public void onSuccess(List<String> feedResponse) {
                T t = ref.get();
                if (t instanceof KeywordPlayerView) {
                    ((KeywordPlayerView) t).showSuggestions(feedResponse, feedResponse != null && feedResponse.size() > 0);
                }
            }

            @Override
            public void onEmpty() {
                T t = ref.get();
                if (t instanceof KeywordPlayerView) {
                    ((KeywordPlayerView) t).showSuggestions(null, false);
                }
            }

        });
        items.add(request);
    }

    public void parseInput(final String input) {
        Pattern urlPattern = Pattern.compile("[a-zA-z]+://[^\\s]*");
        final Matcher matcher = urlPattern.matcher(input);
        Call request = null;
        if (matcher.find()) {
            request = DataLoader.parseVideo(matcher.group(), null, "key_parser_pre_play_remote", new ActionListener() {
                @Override
                public void onResult(VideoDetail videoDetail) {
                    DownloadConfig.videoCount = 2;
                    VideoInfo videoInfo= new VideoInfo();
                    videoInfo.title=videoDetail.title;
                    videoInfo.thumbnail=videoDetail.thumbnail;
                    // The captured matcher still holds its single match, so pageUrl is the
                    // extracted link, not the full input.
                    videoInfo.pageUrl=matcher.group();
                    videoInfo.duration=videoDetail.duration;
                    videoInfo.description=videoDetail.description;
                    videoInfo.channelId=videoDetail.channelId;
                    videoInfo.masterId=videoDetail.videoId;
                    videoInfo.pubDate=videoDetail.pubDate;
                    // The playable url comes only from the first format; otherwise it stays unset.
                    if (videoDetail.formats != null && videoDetail.formats.size() > 0 && videoDetail.formats.get(0) != null) {
                        videoInfo.url=videoDetail.formats.get(0).url;
                    }

                    videoInfo.downloadCnt   =videoDetail.viewCount;
                    T t = ref.get();
                    if (t instanceof KeywordPlayerView) {
                            ((KeywordPlayerView) t).showParsedVideo(input, videoInfo,videoDetail.formats,videoDetail.m_formats,true);
                    }

                    Analytics.logResult(com.blankj.utilcode.util.Utils.getApp(),input,"success","url");
                }

                @Override
                public void onStatus(boolean loadMore, String statusMessage, String errorMessage) {
                    T t = ref.get();
                    if (t instanceof KeywordPlayerView) {
                        ((KeywordPlayerView) t).showParsedVideo(input,null, null, null, false);
                    }
                    Analytics.logResult(com.blankj.utilcode.util.Utils.getApp(),input,"failure","url");
                }
            });
        } else {
            // The searching state is shown before the search request is sent.
            T t = ref.get();
            if (t instanceof KeywordPlayerView) {
                ((KeywordPlayerView) t).showSearching(input);
            }
            request = DataLoader.search("", "", input, new DetailListener() {

                @Override
                public void onError() {
                    T t = ref.get();
                    if (t instanceof KeywordPlayerView) {
                        ((KeywordPlayerView) t).showSearchResult(null, input, false);
                    }
                    DownloadConfig.videoCount = 3;
                    Analytics.logResult(com.blankj.utilcode.util.Utils.getApp(),input,"failure","words");
                }

                @Override
                public void onSuccess(FeedPageResponse feedResponse) {
                    Analytics.logEvent(com.blankj.utilcode.util.Utils.getApp(), "search_result_open", input, 1);
                    DownloadConfig.videoCount = 1;
                    T t = ref.get();
                    if (t instanceof KeywordPlayerView) {
                        ((KeywordPlayerView) t).showSearchResult(feedResponse, input, true);
                    }
                    // The view is always told success, but the logged result is "failure" when the
                    // response has no data or an empty list.
                    if (feedResponse.data!=null && feedResponse.data.list!=null&&feedResponse.data.list.size()>0){
                        Analytics.logResult(com.blankj.utilcode.util.Utils.getApp(),input,"success","words");
                    }else {
                        Analytics.logResult(com.blankj.utilcode.util.Utils.getApp(),input,"failure","words");
                    }

                }
            });
        }
        // The call from whichever branch ran is tracked in items.
        items.add(request);
    }

}
