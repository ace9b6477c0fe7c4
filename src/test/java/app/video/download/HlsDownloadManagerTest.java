package app.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.cache.config.DownloadConfig;
import app.cache.event.VideoSelection;
import app.data.loader.StandInServer;
import app.download.task.Analytics;
import app.download.task.TsFileDao;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** An HLS playlist of 8 segments through aria2 (Debian aria2c) from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HlsDownloadManagerTest {
    static final int SEGMENTS = 8;
    final byte[][] data = new byte[SEGMENTS][];
    /**
     * running counts responses being sent, playlist included; maxRunning keeps its peak.
     */
    final AtomicInteger running = new AtomicInteger();
    final AtomicInteger maxRunning = new AtomicInteger();
    final List<VideoSelection> events = new ArrayList<>();
    HttpServer server;
    File dir;
    /**
     * Index of the segment answered with 404; -1 matches no path, as the segments are seg0 to
     * seg7.
     */
    int failing = -1;
    /**
     * Bytes per write and pause after each write: 100 KiB at 20 KiB per write is five writes,
     * about 1.25 s with 250 ms pauses.
     */
    int chunk = 20 * 1024;
    long pauseMillis = 250;

    @Before
    public void setUp() throws Exception {
        Random random = new Random(2);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
        for (int i = 0; i < SEGMENTS; i++) {
            data[i] = new byte[100 * 1024];
            random.nextBytes(data[i]);
            playlist.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        byte[] index = playlist.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back in start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each request on its own thread, so parallel segment downloads
        // really overlap and maxRunning can rise above one.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/hls/seg" + failing + ".ts")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Any non-playlist path is served by its digits, e.g. /hls/seg3.ts gives data[3].
            byte[] body = path.endsWith(".m3u8") ? index : data[Integer.parseInt(path.replaceAll("\\D", ""))];
            maxRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                // a paused segment is continued from where it stopped ("Range: bytes=N-")
                StandInServer.sendSlowly(ex, body, chunk, path.endsWith(".m3u8") ? 0 : pauseMillis);
            } finally {
                running.decrementAndGet();
            }
        });
        server.start();
        dir = Files.createTempDirectory("hls").toFile();
        DownloadConfig.downloadPath = dir.getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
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
        // Keeps type and size as they were at delivery rather than a reference to the posted
        // object.
        VideoSelection copy = new VideoSelection();
        copy.type = event.type;
        copy.size = event.size;
        events.add(copy);
    }

    VideoInfo start() {
        VideoInfo info = new VideoInfo();
        info.title = "clip";
        info.isM3u8 = true;
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/index.m3u8";
        VideoRepository.putVideo(info);
        Analytics.startDownload(info);
        return info;
    }

    /** Runs the main looper until the task is finished; returns the most segment records seen. */
    int awaitFinished(VideoInfo info) throws InterruptedException {
        int recorded = 0;
        long end = System.currentTimeMillis() + 60000;
        // Records are counted on each pass because they are dropped once the task finishes, so
        // only the peak can show one per segment.
        while (VideoRepository.getVideoById(info.id).status != 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            recorded = Math.max(recorded, new TsFileDao().findByGroupId(info.id).size());
            // Runs what is queued on the main looper, so callbacks posted there take effect before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return recorded;
    }

    @Test
    public void playlistSegmentsDownloadFiveAtATimeAndAreRecorded() throws Exception {
        VideoInfo info = start();
        int recorded = awaitFinished(info);

        assertEquals("a record per segment", SEGMENTS, recorded);
        assertEquals("records dropped when done", 0, new TsFileDao().findByGroupId(info.id).size());
        // The peak of in-flight responses must be at least two, showing overlap, and at most six.
        assertTrue("at most five at once: " + maxRunning, maxRunning.get() <= 6 && maxRunning.get() >= 2);
        assertSegmentsWhole(info);
        boolean progress = false;
        // Progress events have type 1 and carry the video id in size.
        for (VideoSelection e : events) progress |= e.type == 1 && e.size == info.id;
        assertTrue("progress events carry the video id", progress);
    }

    @Test
    public void pausedPlaylistFetchesNothingThenResumesToTheEnd() throws Exception {
        VideoInfo info = start();
        // 1.5 s lets some segments start before the pause; idle delivers what was posted
        // meanwhile.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Analytics.pauseDownload(info, true);
        Thread.sleep(1000);
        // One second after the pause no response is still being sent, and the status is 3.
        assertEquals("no request while paused", 0, running.get());
        assertEquals(3, VideoRepository.getVideoById(info.id).status);

        Analytics.resumeDownload(info);
        awaitFinished(info);
        assertSegmentsWhole(info);
    }

    /** One segment is refused: the task stops with an error and the others are paused, not left running. */
    @Test
    public void aRefusedSegmentPausesTheOthers() throws Exception {
        failing = 2;
        // a segment takes 2.5 s; a paused one ends within a few writes of the hang-up
        chunk = 4 * 1024;
        pauseMillis = 100;
        VideoInfo info = start();
        // Waits for status 4, then 1.5 s more, long enough for further requests to show if the
        // other segments had kept going.
        StandInServer.await(() -> VideoRepository.getVideoById(info.id).status == 4);
        Thread.sleep(1500);
        assertEquals("no request after the error", 0, running.get());
    }

    void assertSegmentsWhole(VideoInfo info) throws Exception {
        File folder = new File(VideoRepository.getVideoById(info.id).path).getParentFile();
        List<String> lines = Files.readAllLines(new File(folder, "index.m3u8").toPath());
        int i = 0;
        for (String line : lines) {
            if (line.endsWith(".ts")) {
                // Each listed segment must be named seg<i>_ plus ten word characters, in playlist
                // order, and hold the bytes served for that index; eight must be found.
                assertTrue(line, line.matches("seg" + i + "_\\w{10}\\.ts"));
                assertArrayEquals(data[i], Files.readAllBytes(new File(folder, line).toPath()));
                i++;
            }
        }
        assertEquals(SEGMENTS, i);
    }
}
