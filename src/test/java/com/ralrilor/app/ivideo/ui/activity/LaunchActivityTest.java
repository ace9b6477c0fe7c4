/*
 * Runs LaunchActivity's first-start and later-start flows against StandInServer, with both
 * preference files cleared before each test. launchAndLoadConfig builds the activity and waits
 * until its languageSettings are loaded. begin moves through the guide and taps its begin button.
 * assertOpensMain checks that MainActivity2 was started, that the launch activity is finishing and
 * that first_mainactivity was saved. Each test presets preferences to choose a path: nothing set
 * leads through the guide and the language step, a stored language list skips the language step,
 * and the saved flag skips the guide.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.cache.config.DownloadConfig;
import app.data.loader.StandInServer;

import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.GuidFragment;
import com.ralrilor.app.ivideo.ui.fragment.LanguageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First start: splash, guide, language, main screen; later starts go straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        SPUtils.getInstance("iFun_player").clear();
        SPUtils.getInstance().clear();
        // Reset so that a language list from an earlier test cannot carry over through the static
        // field.
        DownloadConfig.languageList = null;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    LaunchActivity launchAndLoadConfig() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The config loads asynchronously; inspecting screens before languageSettings is set would
        // race that load.
        StandInServer.await(() -> launch.languageSettings != null);
        return launch;
    }

    void begin(LaunchActivity launch) {
        GuidFragment guide = (GuidFragment) launch.getSupportFragmentManager().findFragmentByTag(GuidFragment.TAG);
        guide.nextText.performClick();
        guide.nextText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two next taps reach the third guide page. Its begin button is found through the
        // adapter's view cache at index 2.
        guide.adapter.viewCache.get(2).findViewById(R.id.tv_begin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertOpensMain(LaunchActivity launch) {
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertTrue(SPUtils.getInstance("iFun_player").getBoolean("first_mainactivity"));
    }

    @Test
    public void firstStartGoesThroughGuideAndLanguage() throws Exception {
        LaunchActivity launch = launchAndLoadConfig();
        begin(launch);

        LanguageFragment language = (LanguageFragment) launch.getSupportFragmentManager().findFragmentById(R.id.fl_launch_container);
        // Taps the second language row; the stored list afterwards is ["es"], so this row selects
        // es.
        language.chooseLayout.getChildAt(1).performClick();
        language.rootView.findViewById(R.id.tv_select_ok).performClick();

        assertOpensMain(launch);
        assertEquals("[\"es\"]", SPUtils.getInstance().getString(DownloadConfig.languageListKey));
    }

    @Test
    public void guideWithoutLanguageChoiceAlsoMarksFirstStartDone() throws Exception {
        // With a language list already stored, the flow skips the language choice after the guide.
        SPUtils.getInstance().put(DownloadConfig.languageListKey, "[\"en\"]");
        LaunchActivity launch = launchAndLoadConfig();
        begin(launch);

        assertOpensMain(launch);
    }

    @Test
    public void laterStartOpensMainAtOnce() throws Exception {
        SPUtils.getInstance("iFun_player").put("first_mainactivity", true);
        LaunchActivity launch = launchAndLoadConfig();

        assertNull(launch.getSupportFragmentManager().findFragmentByTag(GuidFragment.TAG));
        assertOpensMain(launch);
    }
}
