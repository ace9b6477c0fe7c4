/*
 * Creates two finished videos on disk and in the repository, then opens DownloadFragment in a
 * plain FragmentActivity. It enters select mode from the header's more menu, selects all, leaves
 * select mode, and then deletes both rows one at a time from each row's popup menu. The popup is
 * not reachable from the fragment, so pick finds its ListView by walking the newest window root.
 * Waiting reuses DownloadFragmentTest.waitFor.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.media.util.TestStore;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Finished list: edit (select) mode, select all; then each row's delete removes files and rows. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedEditTest {
    @After
    public void tearDown() {
        TestStore.close();
    }

    /** Clicks the item of the shown (appcompat) popup menu whose id is given. */
    static void pick(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) list.performItemClick(null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first ListView, or null if there is none.
     */
    static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void selectAllAndDeleteRemovesFilesAndRows() throws Exception {
        DownloadConfig.downloadPath = Files.createTempDirectory("done").toFile().getPath();
        VideoRepository.init(RuntimeEnvironment.getApplication());
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = new File(DownloadConfig.downloadPath, "v" + i + ".mp4");
            Files.write(files[i].toPath(), new byte[10]);
            VideoInfo info = new VideoInfo();
            info.title = "v" + i;
            info.path = files[i].getPath();
            // Status 2 puts both videos on the finished tab.
            info.status = 2;
            info.updateTime = System.currentTimeMillis();
            VideoRepository.putVideo(info);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadFragment fragment = DownloadFragment.newInstance(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        DownloadFragmentTest.waitFor(() -> fragment.downloadedFragment.adapter != null && fragment.downloadedFragment.adapter.getItemCount() == 2);
        DownloadedPageFragment page = fragment.downloadedFragment;

        // The header's more button opens the menu, and send_more_button in it switches the list to
        // select mode.
        fragment.getView().findViewById(R.id.iv_send_more).performClick();
        pick(R.id.send_more_button);
        assertEquals(View.VISIBLE, page.selectAllLayout.getVisibility());
        page.selectAllButton.performClick();
        assertEquals(2, page.adapter.selectedIds.size());
        fragment.getView().findViewById(R.id.tv_cancel_send).performClick();

        RecyclerView list = page.recyclerView;
        // Each round re-lays out the list because the previous delete removed a row. Child 0 is
        // then always the next remaining row.
        for (int i = 0; i < 2; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).findViewById(R.id.iv_recommend_download).performClick();
            pick(R.id.download_delete);
        }
        assertEquals(0, page.adapter.getItemCount());
        assertFalse(files[0].exists() || files[1].exists());
        assertTrue(VideoRepository.getVideosInTypes(2).isEmpty());
    }
}
