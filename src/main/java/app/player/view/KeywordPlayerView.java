/*
 * Callbacks through which TextParsePresenter reports suggestions, keyword search progress and
 * results, and links parsed into a video with its formats.
 */
package app.player.view;

import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.holder.Marker;

import com.ralrilor.app.ivideo.data.VideoInfo;

import java.util.List;

public interface KeywordPlayerView extends Marker {

    void showSuggestions(List<String> suggestions, boolean success);

    void showSearchResult(FeedPageResponse feedResponse, String keyword, boolean success);

    /**
     * Called before the search request is sent.
     */
    void showSearching(String keyword);

     void showParsedVideo(String pageUrl, VideoInfo videoInfo, List<VideoDetail.VideoFormat> formats, List<VideoDetail.VideoFormat> m_formats, boolean success);

}
