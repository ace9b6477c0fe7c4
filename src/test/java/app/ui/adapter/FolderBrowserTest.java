/*
 * Drives DownloadPathActivity's folder browser over a directory tree made in Robolectric's
 * external storage. It checks the folder list, the per-folder counts and the breadcrumb trail as
 * rows and crumbs are tapped. One helper reads the names from the adapter's entries. The other
 * forces a layout and then taps a row.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DownloadPathActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

    private static List<String> folderNames(DownloadPathActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.folderAdapter.files.size(); i++) {
            names.add(activity.folderAdapter.files.get(i).fName);
        }
        return names;
    }

    private static void tapRow(DownloadPathActivity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // A RecyclerView has no view holders until it has been measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void browsesFoldersByNameWithBreadcrumbs() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "Movies");
        new File(root, "b").mkdirs();
        // The folders are created in the order b, A, c, so the expected order A, b, c does not
        // come from creation order.
        new File(root, "A").mkdirs();
        new File(root, "c/inner").mkdirs();
        new File(root, "c/clip.mp4").createNewFile();
        // The browser is expected to open at downloadPath, so the path has to be set before the
        // activity is built.
        DownloadConfig.downloadPath = root.getPath();

        DownloadPathActivity activity = Robolectric.buildActivity(DownloadPathActivity.class).setup().get();

        assertEquals("[A, b, c]", folderNames(activity).toString());
        // Folder c holds one folder and one file, yet fTotal is 1, and opening c lists only inner.
        // So files are neither counted nor listed.
        assertEquals(1, activity.folderAdapter.files.get(2).fTotal);
        String storage = activity.getString(R.string.internal_storage);
        assertEquals("[" + storage + ", Movies]", activity.breadcrumbAdapter.pathSegments.toString());

        // a folder row opens the folder
        tapRow(activity, R.id.folder_rcy, 2);
        assertEquals(new File(root, "c").getPath(), activity.currentPath);
        assertEquals("[inner]", folderNames(activity).toString());
        assertEquals("[" + storage + ", Movies, c]", activity.breadcrumbAdapter.pathSegments.toString());

        // a breadcrumb goes back to that folder
        tapRow(activity, R.id.breadcrumb_rcy, 1);
        assertEquals(root.getPath(), activity.currentPath);
        assertEquals("[A, b, c]", folderNames(activity).toString());
    }
}
