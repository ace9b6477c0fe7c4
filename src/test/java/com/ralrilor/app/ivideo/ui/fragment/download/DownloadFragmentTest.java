package com.ralrilor.app.ivideo.ui.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The download screen: a paused row is resumed from its button, finishes and moves to the finished tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        VideoRepository.boxStore.close();
        VideoRepository.boxStore.deleteAllFiles();
        VideoRepository.boxStore = null;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void pausedRowResumesAndMovesToFinished() throws Exception {
        byte[] data = new byte[200 * 1024];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        DownloadConfig.downloadPath = Files.createTempDirectory("ui").toFile().getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        VideoInfo info = new VideoInfo();
        info.title = "row";
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/row";
        info.status = 3;
        info.updateTime = System.currentTimeMillis();
        VideoRepository.putVideo(info);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadFragment fragment = DownloadFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.downloadingFragment.adapter != null && fragment.downloadingFragment.adapter.getItemCount() == 1);
        RecyclerView list = fragment.downloadingFragment.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.fl_start).performClick();

        waitFor(() -> VideoRepository.getVideoById(info.id).status == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.downloadingFragment.adapter.getItemCount());
        assertEquals(1, fragment.downloadedFragment.adapter.getItemCount());
        assertTrue(new File(DownloadConfig.downloadPath, "row.mp4").exists());
    }
}
