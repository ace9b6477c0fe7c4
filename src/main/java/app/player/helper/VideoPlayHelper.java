/*
 * Starts playback on a CustomVideoView and records watched videos. Both play paths first write a
 * fresh option list into the shared PlayerConfigManager builder, set the view's play type and
 * decoder mode, and then call startPlayback, which sets the thumbnail and URL before starting.
 * Online URLs go through PlaybackResolver, and playback starts only after it reports a saved file.
 * saveToHistory stores a VideoInfo in VideoRepository as a history entry.
 */
package app.player.helper;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.cache.config.DownloadConfig;
import app.media.util.DefaultOptions;
import app.media.util.PictureLoader;
import app.media.util.VideoRepository;
import app.video.download.DownloadListener;
import app.video.download.PlaybackResolver;

import player.config.MediaItem;
import player.config.PlayerConfig;
import app.player.base.PlayerConfigManager;

import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.videoplayer.CustomVideoView;
import com.ralrilor.app.ivideo.ui.videoplayer.DetailsVideoController;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayHelper {
    /**
     * Software-decoded path: play type 1 with MediaCodec off.
     */
    public void playVideo(final CustomVideoView view, boolean isOnline, final String url,
                          final String mPreviewBackground) {
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        List<MediaItem> mMediaItems = new ArrayList<>();
        // Online sources get one extra probesize option; local files get an empty option list.
        if (isOnline){
            mMediaItems.add(new MediaItem(1, "probesize", 1024));
        }
        // Replaces whatever options an earlier call left on the shared builder.
        builder.items=mMediaItems;
        PlayerConfigManager.getInstance().apply(builder);
        view.setPlayType(1);
        view.setEnableMediaCodec(false);
        if (isOnline) {
            // onReady does nothing; playback waits for onFileSaved and then uses the saved local
            // path, not the original URL.
            PlaybackResolver.resolve(view.getContext(), url, new DownloadListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onFileSaved(String filePath) {
                    // The new Handler binds to the looper of the thread running onFileSaved, and
                    // the start is delayed by DownloadConfig.pageSize milliseconds.
                    new Handler().postDelayed(() -> {
                        startPlayback(false,view,filePath,mPreviewBackground);
                    }, DownloadConfig.pageSize);
                }
            });
        } else {
            try {
                URI FileUri = new File(url).toURI();                           //获取到该对象的URI
                final String top_url = FileUri.toString();
                // Plus signs are escaped first so that URLDecoder keeps them as literal '+' and
                // does not turn them into spaces: "a+b%20c" becomes "a%2Bb%20c" and then decodes
                // to "a+b c".
                startPlayback(false,view, URLDecoder.decode(url.replace("+", "%2B"), "UTF-8"),mPreviewBackground);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 开始播放
     */
    public void startPlayback(boolean ispreview,final CustomVideoView view, String url, String mPreviewBackground) {
    // Any exception while setting up or starting playback is caught and ignored.
    try {
        // Only a DetailsVideoController exposes the thumbnail view, so other controllers skip the
        // preview image.
        if (view.getVideoController() instanceof DetailsVideoController) {
            ImageView ivVideoThumb =   ((DetailsVideoController) view.getVideoController()).getIvVideoThumb();
            PictureLoader.LoaderHolder.instance.showAsIs(mPreviewBackground, ivVideoThumb);
        ivVideoThumb.setVisibility(View.VISIBLE);
        String visibilityMessage = "playVideo: \tVisibility\t" + ivVideoThumb.getVisibility();
    }
        view.setVideoThumbBg(mPreviewBackground);
        view.setUrl(url);
        String urlMessage = "playVideo: \turl\t" + url;
        // A preview call uses startPreview; otherwise playback starts normally.
        if (ispreview)view. startPreview();
        else
        view.start();
    }catch (Exception e){
    }
}


    /**
     * Hardware-decoded path: play type 2, the default option list from DefaultOptions, and
     * MediaCodec on.
     */
    public void playWithHardwareDecode(boolean ispreview, final CustomVideoView playerView, String realUrl, String mPreviewImg) {
        playerView.setPlayType(2);
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        builder.items = DefaultOptions.getPlayerOptions();
        PlayerConfigManager.getInstance().apply(builder);
        playerView.setEnableMediaCodec(true); //启动硬解码
        startPlayback(ispreview,playerView, realUrl,mPreviewImg);
    }

    /**
     * Adds a history mark to the entry stored under the video's pageUrl, or creates that entry
     * from the VideoInfo fields. An existing entry keeps its own fields and only gains the flag. A
     * collected entry that is not yet history is saved again with isHistory true.
     */
    public void saveToHistory(VideoInfo videoInfo) {
        CollectOrHistoryInfo historyInfo =  VideoRepository.getCollectByUrl(videoInfo.pageUrl);
        if (historyInfo == null) {
            // With no stored entry and an empty pageUrl, nothing is saved.
            if (TextUtils.isEmpty(videoInfo.pageUrl)) return;
             historyInfo = new CollectOrHistoryInfo();
             historyInfo.thumbnail=(videoInfo.thumbnail);
            historyInfo.pageUrl=(videoInfo.pageUrl);
            historyInfo.title=(videoInfo.title);
            historyInfo.duration=(videoInfo.duration);
            historyInfo.downloadCnt=(videoInfo.downloadCnt);
            historyInfo.channelId=(videoInfo.channelId);
            historyInfo.masterId=(videoInfo.masterId);
            historyInfo.pubDate=(videoInfo.pubDate);
            historyInfo.channelIcon=(videoInfo.channelIcon);
            historyInfo.channel=(videoInfo.channel);
            historyInfo.description=(videoInfo.description);
        } else if (historyInfo.isHistory) {
            return;
        }
        historyInfo.isHistory = true;
        VideoRepository.putCollect(historyInfo);
    }
}
