package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.data.model.VideoDetail;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatSelectorTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The wait below ends once the video adapter is non-null, so one left over from another
        // test would end it at once.
        FormatSelector.videoAdapter = null;
        FormatSelector.audioAdapter = null;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void downloadWithoutFormatsParsesThePageIntoTheChooser() throws Exception {
        Robolectric.setupActivity(FragmentActivity.class);
        VideoInfo info = new VideoInfo();
        info.title = "Fixing a flat tyre";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v09";
        Analytics.startDownload(info, "key_parser_download_only", null, null, null);
        // Replies arrive on OkHttp threads; await idles the main looper until the adapter appears
        // and fails after ten seconds.
        StandInServer.await(() -> FormatSelector.videoAdapter != null);

        assertEquals(3, FormatSelector.videoAdapter.getCount());
        assertEquals(1, FormatSelector.audioAdapter.getCount());
        VideoDetail.VideoFormat chosen = (VideoDetail.VideoFormat) FormatSelector.videoAdapter.getItem(0);
        // The first video format is expected to come preselected, with three video and one audio
        // option parsed.
        assertTrue(chosen.selected);
        assertTrue(chosen.url.startsWith(DataLoader.baseUrl + "media/v09/"));
    }
}
