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
        StandInServer.await(() -> fragment.resultFragment != null && fragment.resultFragment.typeGroups != null);

        SmallListFragment2 result = fragment.resultFragment;
        assertEquals(3, result.tabContainer.getChildCount());
        assertEquals("Videos", ((TextView) result.tabContainer.getChildAt(1)).getText().toString());
        assertEquals("7 results", result.totalText.getText().toString());
        assertEquals(3, result.pagerAdapter.getCount());
    }

    @Test
    public void typingShowsSuggestionsForThePrefix() throws Exception {
        final SearchFragment2 fragment = SearchFragment2.newInstance(0, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setViewState(0);
        fragment.searchEditText.requestFocus();
        fragment.searchEditText.setText("bike");
        StandInServer.await(() -> fragment.suggestionAdapter.getItemCount() > 0);

        assertEquals(View.VISIBLE, fragment.suggestionList.getVisibility());
        assertTrue(fragment.suggestionAdapter.getItemCount() >= 2);
    }

    @Test
    public void anUnreachableServerShowsTheNetworkError() throws Exception {
        server.stop();
        final SearchFragment2 fragment = SearchFragment2.newInstance(2, "cat");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StandInServer.await(() -> fragment.lltNetworkError.getVisibility() == View.VISIBLE);

        assertEquals(View.INVISIBLE, fragment.fl_loading.getVisibility());
        assertEquals(null, fragment.resultFragment);
        server.start();
    }
}
