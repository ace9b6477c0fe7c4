/*
 * Walks LaunchActivity's first-start flow with two preference files cleared: paging GuidFragment,
 * picking a language in LanguageFragment, then following the started Intent into MainActivity2 and
 * waiting for its feed. After each step, snap renders the window into a bitmap under native
 * graphics and writes it out as a PNG. Only the last file's size is asserted; the earlier steps
 * rely on casts and view lookups succeeding.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app from its launcher (LaunchActivity) on a first start, through the
 * guide and the language choice to MainActivity2 with the feed from the content stand-in; a PNG of each
 * screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTourTest {
    StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Both the "iFun_player" file and the default preferences are cleared, so the launch takes
        // the guide path the test walks.
        SPUtils.getInstance("iFun_player").clear();
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static void snap(Activity activity, String name) throws Exception {
        // Idles the looper first, so pending fragment and layout work has landed before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 720 by 1280 makes the view the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder sits under the working directory; if it cannot be made, the FileOutputStream
        // below throws FileNotFoundException.
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstStartReachesTheFeed() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Waits until the launch activity has its languageSettings; only then is the guide
        // fragment looked up by its tag.
        StandInServer.await(() -> launch.languageSettings != null);
        GuidFragment guide = (GuidFragment) launch.getSupportFragmentManager().findFragmentByTag(GuidFragment.TAG);
        snap(launch, "1-guide-1");
        guide.nextText.performClick();
        snap(launch, "2-guide-2");
        guide.nextText.performClick();
        snap(launch, "3-guide-3");
        // The begin button is on the third guide page, which is index 2 of the adapter's
        // viewCache.
        guide.adapter.viewCache.get(2).findViewById(R.id.tv_begin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LanguageFragment language = (LanguageFragment) launch.getSupportFragmentManager().findFragmentById(R.id.fl_launch_container);
        snap(launch, "4-language");
        // Picks the first language row and then confirms with tv_select_ok, after which the launch
        // activity is expected to have started MainActivity2.
        language.chooseLayout.getChildAt(0).performClick();
        language.rootView.findViewById(R.id.tv_select_ok).performClick();

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // MainActivity2 is built from the started Intent, so it gets any extras the launch flow
        // put in.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        StandInServer.await(() -> main.mainPageFragment.titleTab.getTabCount() == 3
                && main.mainPageFragment.adapter.getCount() == 3);
        snap(main, "5-main");
        // Only a non-empty file is checked; what the picture shows is not compared.
        assertTrue(new File(System.getProperty("user.dir"), "target/screens/5-main.png").length() > 0);
    }
}
