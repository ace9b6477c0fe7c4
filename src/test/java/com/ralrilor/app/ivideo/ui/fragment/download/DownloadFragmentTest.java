/*
 * Checks the downloading tab of DownloadFragment against a local HttpServer. One test resumes a
 * paused row from its start button and expects it to finish, land on the finished tab and write
 * the file. The other deletes a row from its popup menu and expects the row, the record and the
 * partial file to go. showPausedRow builds the shared fixture. waitFor is also called from the
 * other download tests in this package. tearDown stops the server and closes the store.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.media.util.TestStore;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The download screen: a paused row is resumed from its button, finishes and moves to the finished tab, or is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    /**
     * Set by showPausedRow, which every test here calls before tearDown stops it with no delay.
     */
    HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
        TestStore.close();
    }

    /**
     * 30-second deadline. idle() runs only tasks already due and does not move the looper clock,
     * with a 50 ms real sleep between polls.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** A paused row on the downloading tab of a shown download screen. */
    private DownloadFragment showPausedRow(VideoInfo info) throws Exception {
        // 200 KiB of zeros, served for any path with a matching Content-Length.
        byte[] data = new byte[200 * 1024];
        // Port 0 makes the OS pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        // A fresh directory per call, so the finished-file check sees only this test's output.
        DownloadConfig.downloadPath = Files.createTempDirectory("ui").toFile().getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        info.title = "row";
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/row";
        // Status 3 is the paused state, which places the row on the downloading tab.
        info.status = 3;
        info.updateTime = System.currentTimeMillis();
        VideoRepository.putVideo(info);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is in place when the activity's views are
        // inflated.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        DownloadFragment fragment = DownloadFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The adapter loads asynchronously; this waits until it exists and shows the one row.
        waitFor(() -> fragment.downloadingFragment.adapter != null && fragment.downloadingFragment.adapter.getItemCount() == 1);
        RecyclerView list = fragment.downloadingFragment.recyclerView;
        // Under Robolectric the RecyclerView creates no row views until it is measured and laid
        // out, so this pass is what makes getChildAt(0) work.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return fragment;
    }

    @Test
    public void pausedRowResumesAndMovesToFinished() throws Exception {
        VideoInfo info = new VideoInfo();
        DownloadFragment fragment = showPausedRow(info);
        fragment.downloadingFragment.recyclerView.getChildAt(0).findViewById(R.id.fl_start).performClick();

        // Status 2 means finished; the idle after it delivers the UI updates that move the row
        // between tabs.
        waitFor(() -> VideoRepository.getVideoById(info.id).status == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.downloadingFragment.adapter.getItemCount());
        assertEquals(1, fragment.downloadedFragment.adapter.getItemCount());
        // The output name is expected to be the title plus .mp4.
        assertTrue(new File(DownloadConfig.downloadPath, "row.mp4").exists());
    }

    @Test
    public void deleteFromTheRowMenuRemovesRowRecordAndPartialFile() throws Exception {
        VideoInfo info = new VideoInfo();
        File partial = File.createTempFile("row", ".mp4");
        // The path is set before putVideo so the stored record points at the partial file that
        // delete must remove.
        info.path = partial.getPath();
        DownloadFragment fragment = showPausedRow(info);
        fragment.downloadingFragment.recyclerView.getChildAt(0).findViewById(R.id.iv_recommend_download).performClick();

        // The row menu appears as a PopupWindow whose content is a ListView of MenuItems.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) window.getContentView();
        assertEquals(R.id.download_delete, ((MenuItem) menu.getAdapter().getItem(0)).getItemId());
        // Clicks position 0, the delete item checked just above, passing its id as the row id.
        menu.performItemClick(null, 0, R.id.download_delete);
        waitFor(() -> !partial.exists());
        assertEquals(0, fragment.downloadingFragment.adapter.getItemCount());
        assertEquals(null, VideoRepository.getVideoById(info.id));
    }
}
