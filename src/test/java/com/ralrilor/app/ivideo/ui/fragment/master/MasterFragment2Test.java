package com.ralrilor.app.ivideo.ui.fragment.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.data.loader.StandInServer;
import app.data.model.dto.ChannelInfo;
import app.data.model.dto.VideoItem;

import com.ifun.download.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterFragment2Test {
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
    public void channelPageShowsHeaderVideosAndTheLeadVideoFormats() throws Exception {
        VideoItem channel = new VideoItem();
        channel.uid = "ch2";
        channel.kind = "channel";
        channel.title = "Garden Birds";
        channel.description = "Birds at the feeder.";
        channel.channelInfo = new ChannelInfo();
        channel.channelInfo.subscriberCount = "56210";
        final MasterFragment2 fragment = MasterFragment2.newInstance();
        fragment.setItemInfo(channel);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StandInServer.await(() -> fragment.recommendAdapter.getData().size() > 0 && fragment.videoInfo != null);

        assertEquals("56,210 subscribers", fragment.subCountText.getText().toString());
        assertEquals(4, fragment.recommendAdapter.getData().size());
        assertTrue("the list is shown", fragment.getView().findViewById(R.id.rcv_about).isShown());
        assertEquals("Woodpecker close up", fragment.videoTitleText.getText().toString());
        assertNotNull(fragment.infoListA);
        assertEquals("720p", fragment.infoListA.get(0).resolution);
        assertEquals("4", fragment.cursor);
    }
}
