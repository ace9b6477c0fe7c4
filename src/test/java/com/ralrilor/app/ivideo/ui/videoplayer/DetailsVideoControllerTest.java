/*
 * Robolectric tests of the details controller attached to a definition-switching video view. setUp
 * builds both on an activity, plays an empty temp file and runs the main looper. Each test then
 * drives the controller by clicks or direct calls and checks one behaviour: the playback speed,
 * keeping the position across a definition switch, the replace-url callback, or which bars show in
 * full screen.
 */
package com.ralrilor.app.ivideo.ui.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;

import app.media.util.DefaultOptions;
import app.player.base.PlayerConfigManager;
import player.config.PlayerConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetailsVideoControllerTest {
    private DefinitionVideoView view;
    private DetailsVideoController controller;
    private String low, high;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        DefaultOptions.setApplication(app);
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        builder.bufferSize = 9001;
        PlayerConfigManager.getInstance().apply(builder);
        // ShadowMediaPlayer reports every source as 60000 ms long with no preparation delay, so
        // the empty temp files can still be prepared, played and seeked to 15000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new DefinitionVideoView(activity);
        activity.setContentView(view);
        controller = new DetailsVideoController(activity);
        view.setVideoController(controller);
        // Two separate temp files give two different file URIs, so the switch test can tell which
        // one the view ends up playing.
        low = File.createTempFile("low", ".mp4").toURI().toString();
        high = File.createTempFile("high", ".mp4").toURI().toString();
        view.setUrl(low);
        view.start();
        idle();
    }

    private void idle() {
        // Advances the main looper's clock by 500 ms and runs every task due in that span, letting
        // posted prepare, start and seek work finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void speedPickerChangesSpeed() {
        controller.findViewById(R.id.tv_fullscreen_play_speed).performClick();
        assertEquals(View.VISIBLE, controller.rightContainer.getVisibility());
        // first row: 2x
        controller.rightItemList.performItemClick(null, 0, 0);
        assertEquals(2f, view.getSpeed(), 0f);
        assertEquals(2f, controller.speedAdapter.selectedSpeed, 0f);
    }

    @Test
    public void definitionSwitchKeepsPosition() {
        LinkedHashMap<String, String> urls = new LinkedHashMap<>();
        urls.put("480P", low);
        urls.put("1080P", high);
        view.setDefinitionLinkmap(urls);
        view.setCurrentDefinition("480P");
        view.seekTo(15000);
        idle();

        // After the switch the view is expected to play the 1080P URL and report state 6004. It
        // should also resume at or after the 15000 ms it had reached on 480P, rather than from the
        // start.
        view.switchDefinition("1080P");
        idle();
        assertEquals(high, view.url);
        assertEquals(6004, view.getCurrentPlayState());
        assertTrue(view.getCurrentPosition() >= 15000);
    }

    @Test
    public void asksForNewUrlAfterFourErrors() {
        int[] asked = {0};
        controller.setNeedReplaceUrlListener(() -> asked[0]++);
        // Four errors in a row are expected to call the replace-url listener exactly once, not
        // once per error.
        for (int i = 0; i < 4; i++) {
            view.onError(null, 1, 0);
        }
        assertEquals(1, asked[0]);
    }

    /** Full screen shows one top and one bottom bar, the full-screen ones, and the lock hides them. */
    @Test
    public void fullScreenBarsShowAloneAndHideOnLock() {
        controller.findViewById(R.id.noxplayer_iv_video_fullscreen).performClick();
        // The tap comes after the full-screen click, so the visibility checks below see the
        // controls of full-screen mode rather than normal mode.
        controller.onSingleTapConfirmed(null);
        assertTrue(controller.topFullScreenContainer.isShown());
        assertTrue(controller.bottomFullScreenContainer.isShown());
        assertFalse(controller.topNormalScreenContainer.isShown());
        assertFalse(controller.seekBar.isShown());

        controller.findViewById(R.id.noxplayer_lock).performClick();
        assertFalse(controller.topFullScreenContainer.isShown());
        assertFalse(controller.bottomFullScreenContainer.isShown());
    }
}
