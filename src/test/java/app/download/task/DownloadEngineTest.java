/*
 * Robolectric tests that drive real downloads through the app's aria2 engine against a local
 * HttpServer throttled by StandInServer.sendSlowly. Each task is a VideoInfo stored in
 * VideoRepository whose url names a path on that server; a path found in PARTS gets those bytes,
 * any other path the 600 KB DATA block. Progress is followed by polling the stored status, where 2
 * marks a finished task and 3 a paused one, and by collecting the type of each VideoSelection
 * posted on EventBus.
 */
package app.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.cache.config.DownloadConfig;
import app.cache.event.VideoSelection;
import app.data.loader.StandInServer;
import app.media.util.TestStore;
import app.media.util.VideoRepository;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/** Downloads through the app's aria2 engine (Debian aria2c) from a throttled server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * At 16 KB per 50 ms, 600 KB takes about two seconds, long enough to pause in mid-transfer.
     */
    static final byte[] DATA = new byte[600 * 1024];
    /**
     * Keyed by request path as the server sees it, such as /v.mp4.
     */
    static final Map<String, byte[]> PARTS = new HashMap<>();
    HttpServer server;
    File dir;
    final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Seed 1 gives DATA the same bytes on every run, so the downloaded file can be compared
        // byte for byte.
        new Random(1).nextBytes(DATA);
        // Port 0 lets the system choose a free port; newTask reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // serves DATA (or a part) at ~300 KB/s, honouring "Range: bytes=N-"
        server.createContext("/", ex -> StandInServer.sendSlowly(ex, PARTS.getOrDefault(ex.getRequestURI().getPath(), DATA), 16 * 1024, 50));
        server.start();
        // Each test downloads into its own temporary folder, set as the app's download path.
        dir = Files.createTempDirectory("dl").toFile();
        DownloadConfig.downloadPath = dir.getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        // Registering makes onEvent collect the type of every VideoSelection posted during a
        // download.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
        TestStore.close();
    }

    @Subscribe
    public void onEvent(VideoSelection event) {
        events.add(event.type);
    }

    VideoInfo newTask(String name) {
        VideoInfo info = new VideoInfo();
        info.title = name;
        info.extension = "bin";
        // The title is also the URL path, and the file lands in dir as title plus extension, for
        // example plain.bin.
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        info.status = 0;
        // Stored so the waits can read the engine's updates back through getVideoById(info.id).
        VideoRepository.putVideo(info);
        return info;
    }

    /**
     * Polls done every 50 ms, idling the main looper between checks so callbacks posted there run;
     * it fails the test once ms milliseconds have passed.
     */
    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void fileDownloadsWithProgressAndFinishes() throws Exception {
        VideoInfo info = newTask("plain");
        Analytics.startDownload(info);
        // Thirty seconds leaves ample room over the roughly two-second throttled transfer.
        waitFor(() -> VideoRepository.getVideoById(info.id).status == 2, 30000);

        File file = new File(dir, "plain.bin");
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // The stored path must name the file in dir, so the engine wrote where DownloadConfig
        // pointed.
        assertEquals(file.getPath(), VideoRepository.getVideoById(info.id).path);
        assertTrue(events.contains(0));
        assertTrue("progress reported", events.contains(1));
        assertTrue(events.contains(3));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected to remain for the finished download.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        VideoInfo info = newTask("paused");
        Analytics.startDownload(info);
        // Waiting for the first bytes makes the pause land mid-transfer rather than before the
        // transfer starts.
        waitFor(() -> info.currentSize > 0, 30000);
        Analytics.pauseDownload(info, true);
        // Pausing must set the stored status to 3 straight away, before any wait.
        assertEquals(3, VideoRepository.getVideoById(info.id).status);
        // After 1.5 s any bytes already in flight should be written; the size is then taken and
        // checked again a second later, so a transfer still running would grow the file.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        long partial = new File(dir, "paused.bin").length();
        Thread.sleep(1000);
        assertEquals("no bytes while paused", partial, new File(dir, "paused.bin").length());
        assertFalse(VideoRepository.getVideoById(info.id).status == 2);

        // Resuming must reach the end with exactly the DATA bytes, so dropped or repeated bytes
        // around the pause fail the array comparison.
        Analytics.resumeDownload(info);
        waitFor(() -> VideoRepository.getVideoById(info.id).status == 2, 30000);
        assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "paused.bin").toPath()));
    }

    @Test
    public void dashVideoAndAudioAreMuxedIntoOneFile() throws Exception {
        // ContentServer.mp4 builds a one-track mp4; the video and audio parts are served from
        // these two paths instead of DATA.
        PARTS.put("/v.mp4", ContentServer.mp4("video", 0)); // one-track mp4s as the stand-in serves them
        PARTS.put("/a.m4a", ContentServer.mp4("audio", 0));
        VideoInfo info = newTask("v.mp4");
        info.extension = "mp4";
        // With audioUrl set the task has a second source, the audio part on the same server.
        info.audioUrl = info.url.replace("v.mp4", "a.m4a");
        // Saved again so the stored record holds the new extension and audio URL.
        VideoRepository.putVideo(info);
        Analytics.startDownload(info);
        waitFor(() -> VideoRepository.getVideoById(info.id).status == 2, 30000);

        File muxed = new File(VideoRepository.getVideoById(info.id).path);
        assertTrue(muxed.getPath(), muxed.exists());
        // The result must be one file holding both tracks, as parsed by mp4parser's MovieCreator.
        assertEquals(2, MovieCreator.build(muxed.getPath()).getTracks().size());
        // audioPath still names the downloaded audio part, which must be gone once the tracks are
        // joined.
        assertFalse("parts deleted", new File(VideoRepository.getVideoById(info.id).audioPath).exists());
    }
}
