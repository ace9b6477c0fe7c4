/*
 * Exercises MainActivity2's shell: drawer entries that start SettingActivity, FeedbackActivity and
 * AboutActivity or swap in CollectFragment and HistoryFragment, a detail page whose favourite and
 * watch show up in those lists, a copied link offered by the search page after the app comes back
 * to the front, and the order in which back closes things. RxJava's io scheduler is replaced by a
 * trampoline, so repository work runs inline. settle follows each click because drawer and detail
 * slides finish only when computeScroll is driven by hand.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import app.data.loader.DataLoader;
import app.data.loader.StandInServer;

import com.blankj.utilcode.util.AppUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;
import com.ralrilor.app.ivideo.ui.fragment.history.HistoryFragment;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main shell's drawer, detail favourite/history, clipboard offer and back order. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        // With io work trampolined, anything scheduled on Schedulers.io() completes before the
        // call that scheduled it returns, so assertions right after a click see its result;
        // RxJavaPlugins.reset in tearDown undoes this for later tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.stop();
    }

    private static Intent click(MainActivity2 main, int id) {
        // Clicks an entry in the drawer's slide fragment, lets the animations end, then returns
        // the next Intent the activity started, or null when the click only swapped a fragment.
        main.slideFragment.getView().findViewById(id).performClick();
        settle(main);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the slide animations to their end (nothing draws here, so computeScroll is called). */
    private static void settle(MainActivity2 main) {
        // Two seconds of looper time lets delayed runnables posted within that window run before
        // the scrollers are pumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.drawerLayout.computeScroll();
        // Both sliding containers are pumped so each reaches its end position; the final idle runs
        // whatever their scroll completion posted.
        main.videoDetailView.lineLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment top(MainActivity2 main) {
        // The fragment now in the main content container, where the drawer's list entries and the
        // search page are placed.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_container);
    }

    @Test
    public void drawerOpensListsAndScreens() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals(SettingActivity.class.getName(), click(main, R.id.tv_setting).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), click(main, R.id.tv_feedback).getComponent().getClassName());
        Intent about = click(main, R.id.tv_about);
        // The About intent is started as its own activity to check that its version line reads
        // "version " followed by AppUtils.getAppVersionName().
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("version " + AppUtils.getAppVersionName(),
                ((TextView) aboutActivity.findViewById(R.id.tv_version)).getText().toString());

        // Opening the drawer without animation and then clicking collect checks that choosing a
        // list also closes the drawer.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        click(main, R.id.ll_collect);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(top(main) instanceof CollectFragment);
        click(main, R.id.tv_history);
        assertTrue(top(main) instanceof HistoryFragment);
    }

    @Test
    public void favouritedAndWatchedInDetailShowInDrawerLists() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        VideoInfo info = new VideoInfo();
        info.title = "Robin at the feeder";
        // The page URL is built on DataLoader.baseUrl, the same base the app's loader uses;
        // masterId matches the v05 in it.
        info.pageUrl = DataLoader.baseUrl + "watch?v=v05";
        info.masterId = "v05";
        main.showDetail(info);
        // Waits until the header has its primaryList and parsing has stopped, so the collection
        // click acts on a loaded page.
        StandInServer.await(() -> main.videoDetailView.headerView.primaryList != null && !main.videoDetailView.isParsing());
        // After this click, both the favourites list and the history list are expected to show the
        // title as their first item.
        main.videoDetailView.headerView.collectionView.performClick();

        click(main, R.id.ll_collect);
        CollectFragment collect = (CollectFragment) top(main);
        assertEquals("Robin at the feeder", collect.adapter.items.get(0).title);
        click(main, R.id.tv_history);
        HistoryFragment history = (HistoryFragment) top(main);
        assertEquals("Robin at the feeder", history.adapter.items.get(0).title);
    }

    @Test
    public void copiedLinkIsOfferedWhenBackInFront() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 main = controller.get();
        // Pausing and stopping before the clipboard is set, then restarting, means the clipboard
        // is read on the way back to the front and not at the first start.
        controller.pause().stop();
        main.clipboardManager.setPrimaryClip(ClipData.newPlainText("", "see http://127.0.0.1/watch?v=v05 now"));
        controller.restart().start().resume();

        // Clicking the URL field on the main page puts SearchFragment2 into the content container,
        // where rlPastUrl holds the offer.
        main.mainPageFragment.getView().findViewById(R.id.edit_url).performClick();
        settle(main);
        SearchFragment2 search = (SearchFragment2) top(main);
        assertEquals(View.VISIBLE, search.rlPastUrl.getVisibility());
        assertEquals("http://127.0.0.1/watch?v=v05", search.tvPastUrl.getText().toString());
    }

    @Test
    public void backClosesDetailThenDrawerThenAsksToLeave() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        VideoInfo info = new VideoInfo();
        info.title = "clip";
        info.pageUrl = DataLoader.baseUrl + "watch?v=v05";
        main.showDetail(info);
        settle(main);
        assertTrue(main.videoDetailView.isExpanded());
        main.onBackPressed();
        settle(main);
        assertFalse(main.videoDetailView.isExpanded());
        // lastBackPressTime stays 0 while back is used up closing something; only a press with
        // nothing open records it.
        assertEquals(0, main.lastBackPressTime);

        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        settle(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, main.lastBackPressTime);

        main.onBackPressed();
        // The third press only records its time and leaves the activity running, so a second press
        // is needed to finish.
        assertNotEquals(0, main.lastBackPressTime);
        assertFalse(main.isFinishing());
    }
}
