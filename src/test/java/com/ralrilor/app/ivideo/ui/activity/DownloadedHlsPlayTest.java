/*
 * Opens VideoPlayActivity by video id for a finished HLS record under Robolectric and follows the
 * URL the player gets. With index.m3u8 present, PlaybackResolver writes a cache playlist whose
 * segment line holds the folder's absolute path, and that file is what plays; without it, the
 * record path itself reaches the player, which fails with an IO error. playUntil pumps the main
 * looper until the wanted play state.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.media.util.DefaultOptions;
import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.video.download.HlsDownloadManager;

/** A finished HLS download opened by id plays the local playlist PlaybackResolver writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadedHlsPlayTest {

    @After
    public void tearDown() {
        TestStore.close();
    }

    @Test
    public void finishedHlsDownloadPlaysThroughResolver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoInfo info = finishedHlsRecord(app);
        File dir = new File(info.path).getParentFile();
        // A 188-byte segment and a one-segment playlist with its local name, as a download leaves
        // the folder.
        Files.write(new File(dir, "seg0_abcdefghij.ts").toPath(), new byte[188]);
        Files.write(new File(info.path).toPath(), "#EXTM3U\n#EXTINF:4.0,\nseg0_abcdefghij.ts\n#EXT-X-ENDLIST\n"
                .getBytes(StandardCharsets.UTF_8));
        // PlaybackResolver names its output after the path's hash: cacheDir/playback/<abs
        // hash>.m3u8.
        File played = new File(app.getCacheDir(), "playback/" + Math.abs(info.path.hashCode()) + ".m3u8");
        // Media info (4000 ms duration, no preparation delay) is registered only for the resolved
        // file, so the duration checked below comes from that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));

        VideoPlayActivity activity = playUntil(app, info, 6004);

        assertEquals(6004, activity.videoView.getCurrentPlayState());
        assertEquals(4000, activity.videoView.getDuration());
        String playlist = new String(Files.readAllBytes(played.toPath()), StandardCharsets.UTF_8);
        // The local segment name became an absolute path in the folder.
        assertTrue(playlist, playlist.contains(dir.getAbsolutePath() + "/seg0_abcdefghij.ts"));
    }

    /** A download whose playlist is gone still goes to the player, which ends, instead of waiting. */
    @Test
    public void missingPlaylistGoesToThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoInfo info = finishedHlsRecord(app);
        // as a device's player does with a file that isn't there
        ShadowMediaPlayer.MediaInfo missing = new ShadowMediaPlayer.MediaInfo(4000, 0);
        missing.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // With no index file, resolve finds neither file nor folder at info.path, tries it as a
        // URL, fails, and onFail passes the path on unchanged, so the error is scheduled at offset
        // 0 for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.path), missing);

        VideoPlayActivity activity = playUntil(app, info, 6006);

        // The player holds the record's path itself, not a cache file.
        assertEquals(info.path, activity.videoView.url);
        assertEquals(6006, activity.videoView.getCurrentPlayState());
    }

    /** The folder and record as HlsDownloadManager leaves them, without index.m3u8 yet. */
    private static VideoInfo finishedHlsRecord(Application app) throws Exception {
        Utils.init(app);
        DefaultOptions.setApplication(app);
        VideoRepository.init(app);
        DownloadConfig.downloadPath = Files.createTempDirectory("dl").toString();
        VideoInfo info = new VideoInfo();
        info.title = "clip";
        info.isM3u8 = true;
        info.isVideo = true;
        info.status = 2;
        VideoRepository.putVideo(info);
        // The record is stored before getDefaultPath is asked for its folder, and stored again
        // once path points at index.m3u8 there.
        File dir = new File(Analytics.getDefaultPath(info));
        dir.mkdirs();
        info.path = HlsDownloadManager.getIndexPath(dir.getPath());
        VideoRepository.putVideo(info);
        return info;
    }

    private static VideoPlayActivity playUntil(Application app, VideoInfo info, int state) throws Exception {
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("key_video_id", info.id);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // At most 100 rounds of 50 ms sleep and 200 ms of looper time, about 5 s real and 20 s
        // looper clock; the activity comes back even if the state never arrives, leaving the
        // failure to the caller's assertions.
        for (int i = 0; i < 100 && activity.videoView.getCurrentPlayState() != state; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return activity;
    }
}
