/*
 * Runs the video detail view under Robolectric against the server that setUp starts and tearDown
 * stops. The test plays one video, waits until both the format lists and the related-video adapter
 * are filled, then checks three things: the parsed formats, the playback url written back into the
 * VideoInfo, and the order of related videos.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;

import app.data.loader.DataLoader;
import app.data.loader.StandInServer;

import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailViewTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void pageUrlIsParsedIntoFormatsAndRelatedVideosLoad() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final VideoDetailView view = new VideoDetailView(activity);
        activity.setContentView(view);
        VideoInfo info = new VideoInfo();
        info.title = "Robin at the feeder";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v05";
        info.masterId = "v05";
        view.playVideo(info, "Garden Birds", "ch2");
        // The await polls until both results are present, because the assertions below read the
        // header's format lists and the adapter's data; waiting on only one could leave the other
        // still empty.
        StandInServer.await(() -> view.headerView.primaryList != null && view.adapter.getData().size() > 0);

        // The page is expected to yield three primary formats with 480p second and one secondary
        // format. It must also set info.url itself to the 720 file under the same base url.
        assertEquals(3, view.headerView.primaryList.size());
        assertEquals("480p", view.headerView.primaryList.get(1).resolution);
        assertEquals(1, view.headerView.secondaryList.size());
        assertNotNull(info.url);
        assertEquals(DataLoader.baseUrl + "media/v05/720.mp4", info.url);
        // same channel first: the other Garden Birds videos lead the related list
        assertEquals("v06", view.adapter.getData().get(0).uid);
    }
}
