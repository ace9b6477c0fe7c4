/*
 * Drives MainActivity2 against StandInServer. It covers feed taps that open the video detail view
 * or a channel page, and the search fragment's history, suggestions, results that arrive in the
 * background, and pasted links. setUp starts the server, keeps the activity controller so that a
 * test can stop and resume the activity, and waits until the main page has its three title tabs.
 * openSearch opens the search fragment and drains the main looper so that the fragment is on top.
 * close removes it synchronously, so anything it stores on removal is written before the asserts
 * read preferences.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.data.model.dto.VideoItem;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.RecommendationListFragment2;
import com.ralrilor.app.ivideo.ui.fragment.master.MasterFragment2;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Feed taps and search, run from the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2FeedSearchTest {
    private final StandInServer server = new StandInServer();
    /**
     * Kept alongside main so that tests can drive the activity's lifecycle later.
     */
    private ActivityController<MainActivity2> controller;
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        main = controller.get();
        // The tabs are filled from the server reply, and the tests that read the first tab need
        // them in place.
        StandInServer.await(() -> main.mainPageFragment.titleTab.getTabCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void feedVideoOpensItsDetailAndChannelOpensItsPage() throws Exception {
        final RecommendationListFragment2 tab = (RecommendationListFragment2) main.mainPageFragment.fragmentList.get(0);
        // The feed loads asynchronously, so wait until the first row is shown before reading
        // items.
        StandInServer.await(() -> tab.recyclerView.getChildCount() > 0);
        VideoItem first = tab.adapter.items.get(0);
        tab.recyclerView.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, main.videoDetailView.getVisibility());
        assertEquals(first.title, main.videoDetailView.videoInfo.title);

        VideoItem channel = new VideoItem();
        channel.kind = "channel";
        channel.uid = "ch2";
        channel.title = "Garden Birds";
        // Inserting a channel item at the head of the feed adapter exercises the channel branch
        // without needing a server reply for it.
        tab.adapter.items.add(0, channel);
        tab.adapter.notifyDataSetChanged();
        // Zeroed so that the time of the earlier detail tap plays no part in whether this click is
        // handled.
        tab.adapter.lastClickTime = 0;
        // After notifyDataSetChanged, the holder at position 0 exists only once layout has run
        // again. Clicking during layout would act on a view that is not current.
        StandInServer.await(() -> tab.recyclerView.findViewHolderForAdapterPosition(0) != null
                && !tab.recyclerView.isComputingLayout() && tab.recyclerView.getChildCount() > 0);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandInServer.await(() -> main.getTopFragment() instanceof MasterFragment2);
        // The channel page receives the tapped item's uid.
        assertEquals("ch2", ((MasterFragment2) main.getTopFragment()).getItemInfo().uid);
    }

    private SearchFragment2 openSearch() {
        main.onSearch();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return (SearchFragment2) main.getTopFragment();
    }

    private void close(SearchFragment2 search) {
        // commitNow removes the fragment immediately, so the history it stores on removal is
        // written before the next line reads preferences.
        main.getSupportFragmentManager().beginTransaction().remove(search).commitNow();
    }

    @Test
    public void wordsShowResultTabsAndHistoryKeepsTenTapsAgainAndClears() throws Exception {
        // Ten stored words, each followed by a comma, which is the format the history is kept in.
        SPUtils.getInstance().put("history_key", "w0,w1,w2,w3,w4,w5,w6,w7,w8,w9,");
        final SearchFragment2 search = openSearch();
        search.searchEditText.setText("cat");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInServer.await(() -> search.resultFragment != null && search.resultFragment.typeGroups != null);
        assertEquals(3, search.resultFragment.pagerAdapter.getCount());
        assertEquals("7 results", search.resultFragment.totalText.getText().toString());
        close(search);
        // The new word goes to the front and the list keeps ten entries, so the oldest, w9, drops
        // out, leaving cat,w0 through w8.
        assertEquals("cat,w0,w1,w2,w3,w4,w5,w6,w7,w8,", SPUtils.getInstance().getString("history_key"));

        final SearchFragment2 again = openSearch();
        // Ten history chips are shown. Child 3 reads w2, so child 0 is cat, child 1 is w0 and so
        // on.
        assertEquals(10, again.hotwordsFlowlayout.getChildCount());
        TextView third = (TextView) again.hotwordsFlowlayout.getChildAt(3);
        assertEquals("w2", third.getText().toString());
        again.searchEditText.setText("bird");
        // Tapping the cat chip searches for cat even though the box holds bird, and the title
        // shows the tapped word.
        again.hotwordsFlowlayout.getChildAt(0).performClick();
        StandInServer.await(() -> again.resultFragment != null && again.resultFragment.typeGroups != null);
        assertEquals("cat", again.tvTitle.getText().toString());
        assertEquals("7 results", again.resultFragment.totalText.getText().toString());

        // clear empties the in-memory list, and after the fragment is removed the stored history
        // is an empty string.
        again.clear.performClick();
        assertEquals(0, again.historyList.size());
        close(again);
        assertEquals("", SPUtils.getInstance().getString("history_key"));
    }

    /** Results, the box opened again with suggestions and cancelled: back leaves the search. */
    @Test
    public void backLeavesTheResultsAfterCancelledSuggestions() throws Exception {
        final SearchFragment2 search = openSearch();
        search.searchEditText.setText("cat");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandInServer.await(() -> search.resultFragment != null && search.resultFragment.typeGroups != null);
        // Reopens the search box over the results. Typing bi loads suggestions, which cancel then
        // hides.
        search.findViewById(R.id.iv_search).performClick();
        search.searchEditText.setText("bi");
        StandInServer.await(() -> search.suggestionList.getChildCount() > 0);
        search.findViewById(R.id.tv_search_cancel).performClick();

        // the first press may still close the (hidden) suggestions; the second leaves
        for (int i = 0; i < 2 && search.isAdded(); i++) {
            search.findViewById(R.id.iv_back_main).performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertFalse(search.isAdded());
    }

    /** A search whose reply comes while the app is in the background shows its results on return. */
    @Test
    public void resultThatArrivesInTheBackgroundIsShownOnReturn() throws Exception {
        final SearchFragment2 search = openSearch();
        search.searchEditText.setText("cat");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // While the activity is stopped, only the creation of resultFragment is awaited.
        // typeGroups and the total text are checked after the activity is back in the foreground.
        controller.pause().stop();
        StandInServer.await(() -> search.resultFragment != null);
        controller.restart().resume();
        StandInServer.await(() -> search.resultFragment.typeGroups != null);
        assertEquals("7 results", search.resultFragment.totalText.getText().toString());
    }

    @Test
    public void pastedPageUrlIsParsedAndOpensItsDetail() throws Exception {
        // With tempPath set to a watch URL, the search page is expected to show its paste row.
        DownloadConfig.tempPath = DataLoader.baseUrl + "watch?v=v05";
        final SearchFragment2 search = openSearch();
        assertEquals(View.VISIBLE, search.rlPastUrl.getVisibility());
        search.rlPastUrl.performClick();
        StandInServer.await(() -> main.videoDetailView.getVisibility() == View.VISIBLE);
        // masterId is the v parameter of the pasted URL, v05.
        assertEquals("v05", main.videoDetailView.videoInfo.masterId);
        assertEquals("Robin at the feeder", main.videoDetailView.videoInfo.title);
    }
}
