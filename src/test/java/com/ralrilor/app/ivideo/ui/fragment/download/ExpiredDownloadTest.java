package com.ralrilor.app.ivideo.ui.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.media.util.TestStore;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A paused row whose link expired is parsed again from its button, gets a fresh URL and finishes. */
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
        DownloadConfig.downloadPath = Files.createTempDirectory("exp").toFile().getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        VideoInfo info = new VideoInfo();
        info.title = "tyre";
        info.isVideo = true;
        info.resolution = "360p";
        info.extension = "mp4";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v09";
        info.url = DataLoader.baseUrl + "media/v09/expired.mp4";
        info.status = 3;
        info.expire = 1000;
        info.updateTime = System.currentTimeMillis() - 60000;
        VideoRepository.putVideo(info);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadFragment fragment = DownloadFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        DownloadFragmentTest.waitFor(() -> fragment.downloadingFragment.adapter != null && fragment.downloadingFragment.adapter.getItemCount() == 1);
        RecyclerView list = fragment.downloadingFragment.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.fl_start).performClick();

        DownloadFragmentTest.waitFor(() -> VideoRepository.getVideoById(info.id).status == 2);
        VideoInfo done = VideoRepository.getVideoById(info.id);
        assertEquals(DataLoader.baseUrl + "media/v09/360.mp4", done.url);
        assertTrue(new File(done.path).length() > 0);
    }
}
