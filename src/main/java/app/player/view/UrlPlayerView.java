/*
 * Callbacks through which DirectUrlPresenter and ParseResultCallback report a parsed page and a
 * video's formats.
 */
package app.player.view;

import app.data.model.VideoDetail;
import app.data.model.dto.FeedResponseLegacy;
import app.holder.Marker;

import com.ralrilor.app.ivideo.data.VideoInfo;

import java.util.List;

public interface UrlPlayerView extends Marker {

   void showParseResult(FeedResponseLegacy feedResponse, boolean playVideo, boolean success);

    void showVideoInfo(VideoInfo videoInfo, List<VideoDetail.VideoFormat> formats, List<VideoDetail.VideoFormat> m_formats, boolean success);

}
