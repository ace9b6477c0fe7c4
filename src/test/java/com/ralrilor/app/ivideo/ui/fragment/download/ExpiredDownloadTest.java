/*
 * Resumes a download whose media link expired while it was paused, using StandInServer. The video
 * is saved as a 360p format of a page under DataLoader.baseUrl. Its row is paused after the first
 * progress report, the server's links are expired, and the second click is expected to parse the
 * page again and finish from the new URL. Waiting reuses DownloadFragmentTest.waitFor.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.download.task.Analytics;
import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.ui.adapter.DownloadingAdapter;

import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;

import java.io.File;
import java.nio.file.Files;

/** A download paused from its row, whose link then expired, is parsed again on resume and finishes from the fresh URL. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredDownloadTest {
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestStore.close();
    }

    @Test
    public void expiredRowIsParsedAgainAndResumes() throws Exception {
        server.start();
        // Slowed sending keeps the first download running long enough to pause it mid-file.
        server.sendMediaSlowly(64);
        DownloadConfig.downloadPath = Files.createTempDirectory("exp").toFile().getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        // the 360p format as the chooser saves it (and then starts it), its link kept for a second
        VideoInfo info = new VideoInfo();
        info.title = "tyre";
        info.isVideo = true;
        info.resolution = "360p";
        info.extension = "mp4";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v09";
        info.url = DataLoader.baseUrl + "media/v09/360.mp4";
        info.expire = 1000;
        info.addNewDownloadTask = true;
        VideoRepository.putVideo(info);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadFragment fragment = DownloadFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The row is expected to appear on the downloading tab once the adapter has loaded.
        DownloadFragmentTest.waitFor(() -> fragment.downloadingFragment.adapter != null && fragment.downloadingFragment.adapter.getItemCount() == 1);
        RecyclerView list = fragment.downloadingFragment.recyclerView;
        // The layout pass creates the row, so findViewHolderForAdapterPosition returns a holder
        // and not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        DownloadingAdapter.DownloadingViewHolder row = (DownloadingAdapter.DownloadingViewHolder) list.findViewHolderForAdapterPosition(0);
        Analytics.recordDownload(info);
        // paused half way, right after aria2's first progress report
        DownloadFragmentTest.waitFor(() -> row.info.totalSize > 0);
        // The first click on a running row pauses it, which status 3 confirms.
        row.startButton.performClick();
        assertEquals(3, VideoRepository.getVideoById(info.id).status);

        server.expireLinks();
        Thread.sleep(1100); // past the record's expiry too, so resuming parses the page again
        row.startButton.performClick();

        // Also stops on status 4, so a failed resume ends the wait at once and the assertion below
        // reports it instead of a timeout.
        DownloadFragmentTest.waitFor(() -> VideoRepository.getVideoById(info.id).status == 2 || VideoRepository.getVideoById(info.id).status == 4);
        VideoInfo done = VideoRepository.getVideoById(info.id);
        assertEquals("downloaded", 2, done.status);
        // The ?g=1 suffix shows the URL came from parsing the page again, not from the expired
        // record.
        assertEquals(DataLoader.baseUrl + "media/v09/360.mp4?g=1", done.url);
        // The finished file must be exactly as long as the content server's 360p mp4 for that
        // title.
        assertEquals(ContentServer.mp4("Fixing a flat tyre", 360).length, new File(done.path).length());
    }
}
