/*
 * Creates a video file in a subfolder of Robolectric's external storage and opens
 * DisCleanupActivity. It checks that the current page lists the file by its full path, and that
 * tapping the row starts VideoPlayActivity with that path in the localPath extra.
 */
package com.ralrilor.app.ivideo.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerFragmentTest {

    @Test
    public void fileMadeInAFolderIsListedAndPlays() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/trip/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();

        DisCleanupActivity activity = Robolectric.buildActivity(DisCleanupActivity.class).setup().get();
        // the storage scan runs on an io thread and reports back on the main thread
        for (int i = 0; i < 100 && activity.fileItems.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        BaseFragment page = activity.getCurrentFragment();
        assertTrue(page.hasItems);
        assertEquals(video.getPath(), page.adapter.items.get(0).name);
        assertEquals(1, page.adapter.items.get(0).type);

        RecyclerView list = page.recyclerView;
        // Measuring and laying out the list creates the view holder that the click needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("localPath"));
    }
}
