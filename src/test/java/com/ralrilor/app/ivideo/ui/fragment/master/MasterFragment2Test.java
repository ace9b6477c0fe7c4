/*
 * Opens a channel page as a user does, searching "garden", switching to the third result tab and
 * tapping the first channel, then checks MasterFragment2 against the StandInServer's data: header
 * text, lead video, a grid that loads a second page when scrolled to its end, and a video detail
 * opened from the last item. A second test destroys the activity while the lead video is still
 * being parsed and checks the result never lands.
 */
package com.ralrilor.app.ivideo.ui.fragment.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.loader.StandInServer;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchFragment2;
import com.ralrilor.app.ivideo.ui.fragment.search.SearchSmallListFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
    public void channelFromSearchShowsHeaderPagesItsGridToTheEndAndOpensAVideo() throws Exception {
        final MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        final MasterFragment2 page = openChannel(main);
        // The first page holds four items, and the lead video must be parsed before the header
        // checks.
        StandInServer.await(() -> page.recommendAdapter.getData().size() == 4 && page.videoInfo != null);

        assertEquals("Garden Birds", page.nameText.getText().toString());
        assertEquals("56,210 subscribers", page.subCountText.getText().toString());
        assertEquals("Birds at the feeder, filmed from the kitchen window.", page.descriptionText.getText().toString());
        assertEquals(View.VISIBLE, page.foldIcon.getVisibility());
        assertEquals("Woodpecker close up", page.videoTitleText.getText().toString());
        assertEquals("720p", page.infoListA.get(0).resolution);

        // scroll the grid to its end until the second (last) page is in and the end shows
        final RecyclerView grid = page.aboutList;
        // Each poll scrolls to the current last item, which triggers the next page load, until the
        // load-more module reports End.
        StandInServer.await(() -> {
            grid.scrollToPosition(page.recommendAdapter.getItemCount() - 1);
            return page.recommendAdapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End;
        });
        // Four from the first page plus two from the second.
        assertEquals(6, page.recommendAdapter.getData().size());
        // Adapter positions count header views first, so the sixth data item sits at header count
        // + 5.
        View last = grid.findViewHolderForAdapterPosition(page.recommendAdapter.getHeaderLayoutCount() + 5).itemView;
        assertEquals("Owl at dusk", ((TextView) last.findViewById(R.id.tv_about_title)).getText().toString());
        assertEquals("03:25", ((TextView) last.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("41K", ((TextView) last.findViewById(R.id.tv_download_num)).getText().toString());

        last.performClick();
        // Tapping an item shows the activity's video detail view with that item's video.
        assertEquals(View.VISIBLE, main.videoDetailView.getVisibility());
        assertEquals("Owl at dusk", main.videoDetailView.videoInfo.title);
    }

    /** The screen closes while the channel's lead video is parsed: the late answer is dropped. */
    @Test
    public void closingBeforeTheLeadVideoIsParsedDropsTheAnswer() throws Exception {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        final MasterFragment2 page = openChannel(controller.get());
        // A set videoUrl shows the parse has started.
        StandInServer.await(() -> page.videoUrl != null);
        controller.pause().stop().destroy();
        // The pause gives the background parse time to finish; idle then delivers whatever it
        // posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // videoInfo stays null: the answer after destroy was not applied.
        assertEquals(null, page.videoInfo);
    }

    /** Searches a word and opens the first channel of its results. */
    private static MasterFragment2 openChannel(MainActivity2 main) throws Exception {
        // onSearch opens SearchFragment2 as the top fragment.
        main.onSearch();
        StandInServer.await(() -> main.getTopFragment() instanceof SearchFragment2);
        final SearchFragment2 search = (SearchFragment2) main.getTopFragment();
        search.searchEditText.setText("garden");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // typeGroups set means the search answered and the tabs exist.
        StandInServer.await(() -> search.resultFragment != null && search.resultFragment.typeGroups != null);
        // Tab and pager index 2 is the channel list.
        search.resultFragment.tabContainer.getChildAt(2).performClick();
        final SearchSmallListFragment2 channels = (SearchSmallListFragment2) search.resultFragment.pagerAdapter.getItem(2);
        StandInServer.await(() -> channels.recyclerView != null && channels.recyclerView.getChildCount() > 0);
        channels.recyclerView.getChildAt(0).performClick();
        StandInServer.await(() -> main.getTopFragment() instanceof MasterFragment2);
        return (MasterFragment2) main.getTopFragment();
    }
}
