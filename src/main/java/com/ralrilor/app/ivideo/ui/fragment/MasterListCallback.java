/*
 * Handles the first page of play info for the master item. It replaces the grid's items, hides the
 * about and loading layouts, and fills the title, channel, duration and count views. It then picks
 * the playback source: a finished download found by the video URL is played locally, through
 * PlaybackResolver and PlayUrlCallback for m3u8 or as a file URI otherwise. With no such download,
 * a remote parse starts and FormatsCallback plays its first format. Whenever the item has video
 * data, the download button gets a MoreMenuClickListener for this section.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import app.cache.config.DownloadConfig;
import app.cache.network.listener.PlayInfoFallbackListener;
import app.data.model.dto.FeedResponseLegacy;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.data.model.dto.VideoSource;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;
import app.video.download.PlaybackResolver;

import app.data.loader.DataLoader;

import com.ralrilor.app.ivideo.data.VideoInfo;

import retrofit2.Call;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MasterListCallback implements PlayInfoFallbackListener {
    public final MasterFragment masterFragment;

    public MasterListCallback(MasterFragment masterFragment) {
        this.masterFragment = masterFragment;
    }

    @Override
    public void onSuccess(FeedResponseLegacy result) {
        if (masterFragment.getActivity() == null) return;
        if (result.data == null || result.data.list == null || result.data.list.size() <= 0)
            return;
        FeedSection feedSection = result.data.list.get(0);
        // The cursor is stored even when it is null or empty; the next scroll load sends it as it
        // is.
        masterFragment.nextCursor = feedSection.maxCursor;
        // 绑定 item 数据
        if (feedSection.itemInfos != null && feedSection.itemInfos.size() > 0) {
            if (masterFragment.adapter != null) {
                List<VideoItem> infos = feedSection.itemInfos;
                if (masterFragment.adapter.items != null) {
                    // The list is cleared rather than added to, so a repeated first-page result
                    // replaces the items instead of duplicating them.
                    masterFragment.adapter.items.clear();
                } else {
                    masterFragment.adapter.items = new ArrayList<>();
                }
                masterFragment.adapter.items.addAll(infos);
                masterFragment.adapter.notifyDataSetChanged();
                //展示列表
                masterFragment.aboutLayout.setVisibility(View.GONE);
                masterFragment.loadingLayout.setVisibility(View.GONE);
            }
        }
        // 绑定 itemSection
        if (feedSection.item != null) {
            masterFragment.titleText.setText(feedSection.item.title);
            // 频道
            if (DownloadConfig.isLogin) {
                if (feedSection.item.channel != null) {
                    // 绑定频道 ICON
                    if (!TextUtils.isEmpty(feedSection.item.channel.channelIcon)) {
                        masterFragment.loadImage(feedSection.item.channel.channelIcon, masterFragment.channelIcon, false);
                    }
                    //频道对应文本
                    if (!TextUtils.isEmpty(feedSection.item.channel.channel)) {
                        masterFragment.channelIcon.setVisibility(View.VISIBLE);
                        masterFragment.channelText.setVisibility(View.VISIBLE);
                        masterFragment.channelText.setText(feedSection.item.channel.channel);
                    }

                }
            }
            // 视频下载源的 URL
            if (feedSection.item.video != null) {
                // A duration of 0 means there is none. The text is cleared, and the icon's
                // visibility is not changed.
                if (feedSection.item.video.duration != 0) {
                    //时间
                    masterFragment.durationText.setVisibility(View.VISIBLE);
                    //时间按钮
                    masterFragment.durationIcon.setVisibility(View.VISIBLE);
                    masterFragment.durationText.setText(MediaUtils.formatDuration(feedSection.item.video.duration));
                } else {
                    // 默认的是没有时间
                    masterFragment.durationText.setText("");
                }
                // An empty count clears the text but does not change the visibility of the icon.
                if (!TextUtils.isEmpty(feedSection.item.video.downloadCnt)) {
                    masterFragment.playCountIcon.setVisibility(View.VISIBLE);
                    masterFragment.playCountText.setVisibility(View.VISIBLE);
                    masterFragment.playCountText.setText(feedSection.item.video.downloadCnt);
                } else
                    masterFragment.playCountText.setText("");

                // 视频原来的 URL
                masterFragment.videoUrl = feedSection.item.video.url;
                // masterInfo.video is replaced with a new source that carries only the URL.
                VideoSource source = new VideoSource();
                source.url = masterFragment.videoUrl;
                masterFragment.masterInfo.video = source;
                // 本地文件路径,m3u8格式已经下载到手机上面的
                VideoInfo mVideoInfo;
                // The assignment inside the condition also stores the URL in
                // DownloadConfig.currentPath. The lookup runs twice, and the second result is the
                // one kept.
                if (VideoRepository.getFinishedVideoByUrl(DownloadConfig.currentPath = feedSection.item.video.url) != null
                        && (mVideoInfo = VideoRepository.getFinishedVideoByUrl(feedSection.item.video.url)) != null) {
                    // 如果本地有路径缓存则直接使用
                        masterFragment.downloadButton.setVisibility(View.VISIBLE); // 显示下载
                        // For a local copy, the thumbnail comes from the saved VideoInfo rather
                        // than the feed item.
                        masterFragment.setVideoThumb(masterFragment.videoController.getIvVideoThumb(), mVideoInfo.thumbnail);  // 视频封面

                        if (mVideoInfo.isM3u8) {
                            // m3u8 downloads are resolved asynchronously, and PlayUrlCallback
                            // plays the path it is given.
                            PlaybackResolver.resolve(masterFragment.getActivity(), mVideoInfo.path, new PlayUrlCallback(this,  mVideoInfo));
                        } else {
                            //本地文件路径
                            final String playPath;
                            try {
                                // The path is made into a file URI, and "+" is escaped before
                                // decoding so it survives. For example, "/sdcard/a+b c.mp4"
                                // becomes "file:/sdcard/a+b%20c.mp4", then
                                // "file:/sdcard/a%2Bb%20c.mp4", and decodes to "file:/sdcard/a+b
                                // c.mp4". Without the escape, "+" would decode to a space.
                                playPath = URLDecoder.decode(new File(mVideoInfo.path).toURI().toString().replace("+", "%2B"), "UTF-8");
                                masterFragment.playUrl(playPath);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            }
                        }

                } else {
                    // With no URL, no parse is started and the player stays idle, but the download
                    // button still gets its listener below.
                    if (!TextUtils.isEmpty(feedSection.item.video.url)) {
                        // The parse call is added to pendingRequests so onDestroyView can cancel
                        // it.
                        Call cancelable = DataLoader.parseVideo(feedSection.item.video.url, Analytics.buildParams(feedSection), "key_parser_pre_play_remote",
                                new FormatsCallback(this, feedSection));
                        masterFragment.pendingRequests.add(cancelable);
                    }
                }
                // The button's listener captures this section, which the menu later turns into the
                // VideoInfo to download.
                masterFragment.downloadButton.setOnClickListener(new MoreMenuClickListener(this, feedSection));
            }
        }
    }

    @Override
    public void onEmpty() {

    }
}
