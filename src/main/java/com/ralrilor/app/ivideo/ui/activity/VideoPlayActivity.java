/*
 * Plays one video or audio item, set up in onCreate from the intent. The item is either a library
 * entry looked up by the key_video_id extra or a bare file path in the localPath extra. When
 * videoInfo is found, it decides audio-only mode and the thumbnail, and whether the path goes
 * through PlaybackResolver as an m3u8 stream or straight to playUrl. playUrl applies the shared
 * player config and starts playback after a delay. Pause, resume and destroy are passed on to the
 * view, and PlaybackResolver is released in onDestroy.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.cache.config.DownloadConfig;
import com.product.app.main.ui.player.M3u8ResolveCallback;
import app.media.util.PictureLoader;
import app.media.util.VideoRepository;
import app.video.download.PlaybackResolver;
import player.config.MediaItem;
import player.config.PlayerConfig;
import app.player.base.PlayerConfigManager;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.videoplayer.CustomVideoView;
import com.ralrilor.app.ivideo.ui.videoplayer.LocalVideoController;
import com.ralrilor.common.videoplayer.ui.FloatingStandardVideoController;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends AppCompatActivity implements FloatingStandardVideoController.OnBackIconClickListener {

    public static final String TAG = VideoPlayActivity.class.getSimpleName();

    /**
     * Null when the intent carries no id above zero or the repository finds nothing. playUrl reads
     * it to choose the player options.
     */
    public VideoInfo videoInfo;

    public LocalVideoController videoController;
    public CustomVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.video_view);
        videoController = new LocalVideoController(this);
        videoController.setIsGestureEnabled(true);
        videoController.setEnableOrientation(false);

        videoController.setPlayIconShowType(1);

        videoController.setListener(this);
        videoView.setVideoController(videoController);
        videoView.setPlayType(1);

        Intent intent = getIntent();
        if (intent != null) {
            loadVideoInfo(getIntent());
            // Prepared before the m3u8 branch can call resolve, and released again in onDestroy.
            PlaybackResolver.prepare();
            if (videoInfo != null) {
                videoView.setVideoInfo(videoInfo);
                // For fileType 0, audio-only mode is only ever switched on, never off. For any
                // other type it is set to the opposite of isVideo.
                if (videoInfo.fileType == 0) {
                    if (!videoInfo.isVideo) {
                        videoController.setAudioOnly(true);
                    }
                } else {
                    videoController.setAudioOnly(!videoInfo.isVideo);
                }
                // m3u8 entries are not given to playUrl here. PlaybackResolver works with the path
                // and hands its result to the M3u8ResolveCallback.
                if (videoInfo.isM3u8) {
                    try {
                        PlaybackResolver.resolve(this, videoInfo.path, new M3u8ResolveCallback(this, videoInfo));
                    } catch (Exception e) {
                    }
                } else {
                    playUrl(videoInfo.path);
                    if (videoView != null) {
                        videoController.setVideoInfo(videoInfo);
                    }
                }

                if (videoController.getIvVideoThumb() != null) {
                    PictureLoader.LoaderHolder.instance
                            .showWithPlaceholder(videoInfo.thumbnail, videoController.getIvVideoThumb(), 0, 0);
                }
            } else if (!TextUtils.isEmpty(intent.getStringExtra("localPath"))) {
                try {
                    String videoUrl = "";
                    String localPath = intent.getStringExtra("localPath");
                    // The file becomes a file: URI, which percent-encodes characters such as
                    // spaces, and is then decoded back. A literal plus is first changed to %2B
                    // because URLDecoder reads a plus as a space. For example, /a/b c+d.mp4
                    // becomes file:/a/b%20c+d.mp4, then file:/a/b%20c%2Bd.mp4, and decodes to
                    // file:/a/b c+d.mp4.
                    String path = (new File(localPath)).toURI().toString();
                    videoUrl = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
                    // videoInfo is null on this path, so playUrl takes the m3u8 branch and adds
                    // the probesize option.
                    videoView.setVideoInfo(null);
                    playUrl(videoUrl);
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * Rebuilds the item list on the shared PlayerConfigManager builder. m3u8 items, and any call
     * made while videoInfo is null, get one MediaItem(1, "probesize", 1024). Other items get an
     * empty list, which replaces whatever items the builder held before.
     */
    public final void playUrl(String videoUrl) {
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        boolean isM3u8 = videoInfo == null ? true : videoInfo.isM3u8;
        List<MediaItem> items = new ArrayList<>();
        if (isM3u8) {
            items.add(new MediaItem(1, "probesize", 1024));
        }
        builder.items = items;

        PlayerConfigManager.getInstance().apply(builder);
        videoView.setUrl(videoUrl);
        // start is posted after DownloadConfig.pageSize milliseconds, on a Handler tied to the
        // calling thread's looper.
        new Handler().postDelayed(() -> videoView.start(), DownloadConfig.pageSize);
    }

    /**
     * Leaves videoInfo unchanged when the id is missing or not above zero, so an intent without an
     * id keeps the previous item.
     */
    public final void loadVideoInfo(Intent intent) {

        long videoId = -1;
        if (intent != null) {
            videoId = intent.getLongExtra("key_video_id", -1);
        }
        String info = "getVideoInfo: " + "\tvideoId\t" + videoId;
        if (videoId > 0) {
            videoInfo = VideoRepository.getVideoById(videoId);
        }
    }

    @Override
    public void onBackPressed() {
        // The view gets the first chance to consume Back. Only when it declines does the
        // dispatcher run the default handling.
        if (videoView.handleBackPressed()) {
            return;
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        videoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.release();
        PlaybackResolver.release(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onBackIconClicked(View v) {
        // The controller's back icon takes the same path as the Back key.
        onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the videoInfo field is refreshed here. The view and the controller keep whatever
        // was set up in onCreate.
        loadVideoInfo(intent);
        String info = "onNewIntent: " + "\tintent\t" + intent;
    }
}
