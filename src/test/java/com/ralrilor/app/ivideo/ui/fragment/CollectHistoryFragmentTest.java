/*
 * Tests CollectFragment and HistoryFragment over VideoRepository: save writes CollectOrHistoryInfo
 * entries with favourite and history flags, show hosts a fragment in a bare AppCompatActivity, and
 * row forces a RecyclerView layout so a view holder exists for a position. The checks cover
 * newest-first order, each list showing only its own flag, multi-select delete, the history row
 * menu, and deletions holding after the fragment's view is rebuilt. io work runs on a trampoline,
 * so store writes finish before the assertions after them.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.ui.adapter.CollectHistoryAdapter;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;
import com.ralrilor.app.ivideo.ui.fragment.history.HistoryFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectHistoryFragmentTest {

    @Before
    public void setUp() {
        // Repository calls subscribed on io run inline on the test thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        TestStore.close(); // a store an earlier test left open
        VideoRepository.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        TestStore.close();
    }

    /** Stores an entry the way the detail page does when a video is favourited or watched. */
    private static CollectOrHistoryInfo save(String title, boolean collect, boolean history) {
        CollectOrHistoryInfo info = new CollectOrHistoryInfo();
        info.title = title;
        // Each title gives its own pageUrl, so the titles within one test differ.
        info.pageUrl = "http://127.0.0.1/watch/" + title;
        info.isCollect = collect;
        info.isHistory = history;
        VideoRepository.putCollect(info);
        return info;
    }

    private static <F extends CollectOrHistoryBaseFragment> F show(F fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity throws when its views are
        // made under a non-AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow attaches the fragment synchronously; the idle then runs whatever the fragment
        // posted while loading its list.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static CollectHistoryAdapter.ItemViewHolder row(CollectOrHistoryBaseFragment fragment, int position) {
        RecyclerView list = fragment.recyclerView;
        // measure(0, 0) measures in UNSPECIFIED mode, and the layout to 1080 by 1920 binds rows;
        // without a layout pass findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return (CollectHistoryAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void favouritesListNewestFirstAndMultiDelete() {
        // Saved as first, then second, and expected newest first; "watched only" lacks the
        // favourite flag, so the favourites count is 2.
        save("first", true, false);
        save("second", true, false);
        save("watched only", false, true);

        CollectFragment fragment = show(CollectFragment.newInstance());

        List<CollectOrHistoryInfo> items = fragment.adapter.items;
        assertEquals(2, items.size());
        assertEquals("second", items.get(0).title);
        assertEquals("first", items.get(1).title);
        assertEquals("second", row(fragment, 0).nameView.getText().toString());
        // shown favourites are marked as seen
        assertTrue(VideoRepository.getCollectListNotPreview().isEmpty());

        // moreButton switches the list to selection, so the row click marks the row and the
        // counter reads "1 selected".
        fragment.moreButton.performClick();
        row(fragment, 0).itemView.performClick();
        assertEquals("1 selected", fragment.selectNumText.getText().toString());
        fragment.deleteText.performClick();

        // Deleting the selected "second" leaves "first"; the history count stays 1, because
        // "watched only" was never a favourite.
        List<CollectOrHistoryInfo> left = VideoRepository.getCollectList();
        assertEquals(1, left.size());
        assertEquals("first", left.get(0).title);
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals(1, VideoRepository.getHistoryList().size());
    }

    @Test
    public void historyListNewestFirstMenuAndMultiDelete() {
        save("older", false, true);
        // "newer" is both a favourite and a history entry, so deleting it from history must keep
        // it in favourites.
        save("newer", true, true);

        HistoryFragment fragment = show(HistoryFragment.newInstance());

        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("newer", fragment.adapter.items.get(0).title);
        assertEquals("older", fragment.adapter.items.get(1).title);

        // row menu -> delete: a favourite only leaves the history
        row(fragment, 0).moreButton.performClick();
        clickMenuItem(R.id.delete_record);
        assertEquals(1, fragment.adapter.getItemCount());
        assertEquals("older", VideoRepository.getHistoryList().get(0).title);
        assertEquals(1, VideoRepository.getHistoryList().size());
        assertEquals("newer", VideoRepository.getCollectList().get(0).title);
        // another screen over the history and back: the deleted entry stays away
        leaveAndComeBack(fragment);
        assertEquals(1, fragment.adapter.getItemCount());

        // edit mode -> select -> delete: a plain history entry is removed from the store
        fragment.moreButton.performClick();
        row(fragment, 0).itemView.performClick();
        fragment.deleteText.performClick();
        assertTrue(VideoRepository.getHistoryList().isEmpty());
        assertEquals(1, VideoRepository.getCollectList().size());
        // blankImage shows once the list is empty, and must still show after the view is rebuilt.
        assertEquals(View.VISIBLE, fragment.blankImage.getVisibility());
        leaveAndComeBack(fragment);
        assertEquals(0, fragment.adapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.blankImage.getVisibility());
    }

    /** Another page replaces the fragment and is popped, so its view is built again. */
    private static void leaveAndComeBack(CollectOrHistoryBaseFragment fragment) {
        FragmentManager manager = fragment.getParentFragmentManager();
        // commit is asynchronous, so executePendingTransactions applies the replace before
        // popBackStackImmediate brings the fragment back and recreates its view.
        manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickMenuItem(int id) {
        // Takes the most recent popup, whose content is a ListView of MenuItem entries, and clicks
        // each entry whose id matches; if none matches, nothing is clicked and nothing fails.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) window.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item.getItemId() == id) {
                list.performItemClick(null, i, id);
            }
        }
        // Idles so work posted by the menu click finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
