/*
 * Loads the home feed page from the StandInServer through DataLoader, hands its first list entry
 * to a RecommendationListFragment2, and pages it with RecommendationPageListener until the
 * fragment reports noMoreData. Both the loader and the pager answer asynchronously, so each step
 * polls with StandInServer.await, first on the response and then on the fragment's loading flag.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.cache.network.listener.DetailListener;
import app.data.loader.DataLoader;
import app.data.loader.StandInServer;
import app.data.model.dto.FeedPageResponse;
import app.ui.listener.RecommendationPageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendationListFragment2Test {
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
    public void tabLoadsItsFirstPageThenPagesToTheEnd() throws Exception {
        // A one-element array lets the anonymous listener store the response while the variable
        // stays effectively final for the await lambda.
        final FeedPageResponse[] home = new FeedPageResponse[1];
        DataLoader.loadFeedPage("", "", "", "", new DetailListener() {
            @Override
            public void onSuccess(FeedPageResponse response) {
                home[0] = response;
            }

            @Override
            public void onError() {
            }
        });
        StandInServer.await(() -> home[0] != null);
        assertEquals(3, home[0].data.list.size());

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final RecommendationListFragment2 fragment = new RecommendationListFragment2();
        // The list entry is set before the fragment is added, and after commitNow the adapter
        // already holds 4 items from it.
        fragment.setListBean(home[0].data.list.get(0));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(4, fragment.adapter.items.size());

        RecommendationPageListener pager = new RecommendationPageListener(fragment);
        // The arguments 3 and 7 are the last positions of the 4-item and 8-item lists.
        pager.onLoadMore(3);
        StandInServer.await(() -> !fragment.loading);
        // A page of 4 on top of the first 4 gives 8; the second load adds none and sets
        // noMoreData.
        assertEquals(8, fragment.adapter.items.size());
        assertEquals("Cat rides in a bike basket", fragment.adapter.items.get(7).title);
        assertFalse(fragment.noMoreData);

        pager.onLoadMore(7);
        StandInServer.await(() -> !fragment.loading);
        assertTrue(fragment.noMoreData);
        assertEquals(8, fragment.adapter.items.size());
    }
}
