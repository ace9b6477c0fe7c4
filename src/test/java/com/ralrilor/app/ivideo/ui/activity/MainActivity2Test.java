/*
 * Drives MainActivity2 against a StandInServer that is started before and stopped after each test.
 * One test checks that the feed tabs load and that back presses come in order; the other checks
 * that a finished-download event turns into a snackbar whose play button starts VideoPlayActivity.
 * The feed arrives asynchronously, so the first test polls with StandInServer.await until three
 * tabs exist before it touches the drawer.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;

import app.cache.record.FileRecord;
import app.data.loader.StandInServer;

import com.ifun.download.video.R;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen shows the feed tabs from the server; back closes the drawer, then asks to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server object,
     * started in setUp and stopped in tearDown.
     */
    StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void feedTabsThenBackClosesDrawerThenLeavesOnSecondPress() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits until there are three tabs; the last assertion expects the pager adapter to hold
        // the same count of 3.
        StandInServer.await(() -> main.mainPageFragment.titleTab.getTabCount() == 3);

        // with the drawer open, back only closes it (no exit prompt)
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertEquals(0, main.lastBackPressTime);
        // The drawer is closed without animation so the next two presses reach the exit logic: the
        // first leaves the activity running, the second finishes it.
        main.drawerLayout.closeDrawer(GravityCompat.START, false);

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(3, main.mainPageFragment.adapter.getCount());
    }

    /** A finished download (the FileRecord that downloads post) shows a snackbar whose play opens the video. */
    @Test
    public void finishedDownloadSnackbarPlaysTheVideo() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        FileRecord record = new FileRecord();
        record.type = 0;
        record.status = 1;
        // The size, 7, is the value the started play intent is expected to carry as key_video_id.
        record.size = 7;
        record.name = "clip";
        EventBus.getDefault().post(record);
        // Idling the main looper runs whatever the post queued there, before the snackbar's play
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tv_snackbar_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(7, play.getLongExtra("key_video_id", 0));
    }
}
