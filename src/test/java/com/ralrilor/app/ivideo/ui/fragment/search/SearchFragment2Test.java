/*
 * Adds SearchFragment2 to a plain FragmentActivity and checks it against the StandInServer: the
 * result tabs and total for a given word, result pages restored after the activity is recreated
 * with the server down, suggestions while typing with one of them searched, and the network error
 * when the server is unreachable. Each test waits with StandInServer.await because the answers
 * arrive asynchronously.
 */
package com.ralrilor.app.ivideo.ui.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.loader.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchFragment2Test {
    private final StandInServer server = new StandInServer();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void wordsShowOneTabPerSectionWithItsTotal() throws Exception {
        final SearchFragment2 fragment = SearchFragment2.newInstance(2, "cat");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // typeGroups set means the search has answered and the tabs are built.
        StandInServer.await(() -> fragment.resultFragment != null && fragment.resultFragment.typeGroups != null);

        SmallListFragment2 result = fragment.resultFragment;
        // One tab and one pager page per section: three of each, the second tab titled Videos.
        assertEquals(3, result.tabContainer.getChildCount());
        assertEquals("Videos", ((TextView) result.tabContainer.getChildAt(1)).getText().toString());
        assertEquals("7 results", result.totalText.getText().toString());
        assertEquals(3, result.pagerAdapter.getCount());
    }

    /** A rebuilt screen shows the kept result pages again, before any new search answers. */
    @Test
    public void resultPagesComeBackWhenTheScreenIsRebuilt() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final SearchFragment2 fragment = SearchFragment2.newInstance(2, "cat");
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StandInServer.await(() -> fragment.resultFragment != null && fragment.resultFragment.typeGroups != null);
        // The server is stopped before recreate, so whatever shows afterwards comes from saved
        // state, not a new request.
        server.stop();

        controller.recreate();
        SearchFragment2 rebuilt = (SearchFragment2) controller.get().getSupportFragmentManager().getFragments().get(0);
        // The result fragment is looked up by its tag in the rebuilt fragment's child manager.
        SmallListFragment2 result = (SmallListFragment2) rebuilt.getChildFragmentManager().findFragmentByTag(SmallListFragment2.TAG);
        assertEquals(View.GONE, result.blankPlace.getVisibility());
        assertEquals(3, result.pagerAdapter.getCount());
        // instantiateItem returns the page for position 0, whose list must hold more than one row.
        SearchSmallListFragment2 page = (SearchSmallListFragment2) result.pagerAdapter.instantiateItem(result.viewPager, 0);
        assertTrue(page.resultAdapter.getItemCount() > 1);
        // Restarted so tearDown stops a running server.
        server.start();
    }

    @Test
    public void typingShowsSuggestionsForThePrefixAndOneIsSearched() throws Exception {
        // Opened without a word, the screen must show the text box with focus.
        final SearchFragment2 fragment = SearchFragment2.newInstance(0, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue("the text box shows as the screen opens", fragment.searchEditText.isShown());
        assertTrue(fragment.searchEditText.hasFocus());
        fragment.searchEditText.setText("bike");
        // Typing alone, with no editor action, fetches suggestions for the prefix.
        StandInServer.await(() -> fragment.suggestionList.getChildCount() > 0);

        assertEquals(View.VISIBLE, fragment.suggestionList.getVisibility());
        assertTrue(fragment.suggestionAdapter.getItemCount() >= 2);
        fragment.suggestionList.getChildAt(0).performClick();
        StandInServer.await(() -> fragment.resultFragment != null && fragment.resultFragment.typeGroups != null);
        // Tapping the first suggestion searches it: the title shows that word.
        assertEquals(fragment.suggestionAdapter.words.get(0), fragment.tvTitle.getText().toString());
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() throws Exception {
        // Stopped before the fragment is added, so its first request fails.
        server.stop();
        final SearchFragment2 fragment = SearchFragment2.newInstance(2, "cat");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StandInServer.await(() -> fragment.lltNetworkError.getVisibility() == View.VISIBLE);

        // Loading is hidden and no result fragment is created.
        assertEquals(View.INVISIBLE, fragment.fl_loading.getVisibility());
        assertEquals(null, fragment.resultFragment);
        server.start();
    }
}
