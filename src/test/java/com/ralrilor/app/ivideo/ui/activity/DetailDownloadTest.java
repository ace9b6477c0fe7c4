/*
 * Runs a detail-page download end to end against StandInServer for each of three formats.
 * downloadAndPlay builds MainActivity2 with storage permissions granted and points downloads at a
 * fresh temp folder. It picks a format by grid position, waits for the repository row to reach
 * status 2, then checks where the file is, the notification count and the play intent. Each format
 * test then checks what only that format produces: a DASH pair muxed into two tracks with the
 * audio part removed, or an HLS playlist with its segments.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import app.cache.config.DownloadConfig;
import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.dialog.FormatSelector;
import app.media.util.TestStore;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Detail page download: the format chooser starts aria2, the file lands in the folder, then notification, snackbar and play. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {
    /**
     * The server is started inside downloadAndPlay and stopped in tearDown. The download flow sets
     * info's id, which the waits and lookups use.
     */
    private final StandInServer server = new StandInServer();
    private final VideoInfo info = new VideoInfo();

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestStore.close();
    }

    @Test
    public void chosenFormatDownloadsAndPlays() throws Exception {
        downloadAndPlay(2);
    }

    @Test
    public void dashPairDownloadsMuxedAndPlays() throws Exception {
        File file = downloadAndPlay(0);
        // The muxed file has to contain both parts, as two tracks.
        assertEquals(2, MovieCreator.build(file.getPath()).getTracks().size());
        assertFalse("audio part deleted", new File(VideoRepository.getVideoById(info.id).audioPath).exists());
    }

    @Test
    public void hlsFormatDownloadsAndPlays() throws Exception {
        File index = downloadAndPlay(1);
        VideoInfo done = VideoRepository.getVideoById(info.id);
        assertTrue(done.isM3u8);
        assertEquals(3, done.totalTsCnt);
        // the stand-in's three segments, fetched under the local names the rewritten playlist gives
        File[] segments = index.getParentFile().listFiles((dir, name) -> name.endsWith(".ts"));
        assertEquals(3, segments.length);
        String playlist = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        for (File segment : segments) {
            // Each segment must be 188 * 40 = 7520 bytes.
            assertEquals(188 * 40, segment.length());
            assertTrue(playlist, playlist.contains(segment.getName()));
        }
    }

    /** Picks the video grid's item at position (720p DASH, 480p HLS, 360p mp4), downloads and plays it. */
    private File downloadAndPlay(int position) throws Exception {
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        DownloadConfig.downloadPath = Files.createTempDirectory("detail").toFile().getPath();
        // Cleared so that the wait below sees the adapter of this run's dialog, not one left by an
        // earlier test.
        FormatSelector.videoAdapter = null;
        info.title = "Fixing a flat tyre";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v09";
        // Opens the format dialog asynchronously; the await below blocks until the dialog's
        // adapter is set.
        main.downloadWithStoragePermission(info, null, null, null);
        StandInServer.await(() -> FormatSelector.videoAdapter != null);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_video_format);
        grid.performItemClick(null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_format_download).performClick();

        // The id is set once the task row is stored; only then can the loop look the row up by id.
        StandInServer.await(() -> info.id > 0);
        // Polls for up to 30 seconds until status is 2, idling the main looper on each round so
        // that callbacks posted there run.
        long end = System.currentTimeMillis() + 30000;
        while (VideoRepository.getVideoById(info.id).status != 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs any main-thread work posted after status reached 2, before the
        // notification and the snackbar are checked.
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(VideoRepository.getVideoById(info.id).path);
        // an HLS task keeps its playlist and segments in a folder of its own
        assertEquals(new File(DownloadConfig.downloadPath), info.isM3u8 ? file.getParentFile().getParentFile() : file.getParentFile());
        assertTrue(file.length() > 0);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the finished download.
        assertEquals(1, shadowOf(nm).size());

        main.findViewById(R.id.tv_snackbar_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent names the video by its repository id.
        assertEquals(info.id, play.getLongExtra("key_video_id", 0));
        return file;
    }
}
