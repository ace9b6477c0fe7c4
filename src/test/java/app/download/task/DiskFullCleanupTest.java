/*
 * Robolectric tests of the path from aria2's disk-full error to the cleanup screen.
 * openFromSnackbar stores a video, reports error 9 through DownloadCallback under a live
 * SettingActivity, taps the snackbar's open button and returns the intent that screen started. One
 * test sets up DisCleanupActivity fully and deletes a scanned file in edit mode; the other lets
 * the scan finish before the pages exist and checks the blank page.
 */
package app.download.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.DisCleanupPopup;
import app.media.util.TestStore;
import app.media.util.VideoRepository;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.filemanager.BaseFragment;
import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;
import com.ralrilor.app.ivideo.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** aria2's disk-full error (code 9) offers the cleanup screen, which lists scanned files and deletes the picked one, or shows its blank page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskFullCleanupTest {

    @After
    public void tearDown() {
        // Pairs with VideoRepository.init in openFromSnackbar, closing the store after every test.
        TestStore.close();
    }

    @Test
    public void diskFullOpensCleanupThatDeletesSelectedFile() throws Exception {
        // An empty .apk in external storage's Download folder is the file the scan is expected to
        // list first.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        DisCleanupActivity cleanup = Robolectric.buildActivity(DisCleanupActivity.class, openFromSnackbar()).setup().get();
        // The scan finishes asynchronously, so this polls up to 100 times, 50 ms apart (about five
        // seconds), idling the main looper so posted results land in fileItems.
        for (int i = 0; i < 100 && cleanup.fileItems.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BaseFragment page = cleanup.getCurrentFragment();
        assertEquals(apk.getPath(), page.adapter.items.get(0).name);
        // Edit mode is entered first so the row click below picks the file for deletion.
        cleanup.findViewById(R.id.tv_edit).performClick();
        RecyclerView list = page.recyclerView;
        // The list is measured and laid out at 1080x1920 so a view holder exists for position 0;
        // without layout findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Cleaning must delete the picked file from disk and drop it from fileItems, leaving the
        // list empty.
        cleanup.findViewById(R.id.tv_clean).performClick();

        assertFalse(apk.exists());
        assertTrue(cleanup.fileItems.isEmpty());
    }

    @Test
    public void emptyStorageShowsBlankPage() throws Exception {
        // Only onCreate runs here, so the scan can finish before start and resume create the
        // pages.
        ActivityController<DisCleanupActivity> controller = Robolectric.buildActivity(DisCleanupActivity.class, openFromSnackbar()).create();
        DisCleanupActivity cleanup = controller.get();
        // the scan of the empty storage finishes before the pages exist
        for (int i = 0; i < 100 && !cleanup.scanned; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cleanup.fileItems.isEmpty());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        BaseFragment page = cleanup.getCurrentFragment();
        // Pages built after an empty, already finished scan must still hide the progress bar and
        // show the blank image.
        assertEquals(View.INVISIBLE, page.progressBar.getVisibility());
        assertEquals(View.VISIBLE, page.blankImage.getVisibility());
    }

    /** aria2 reports a full disk under a screen of the app; the snackbar's open button starts the cleanup screen. */
    private Intent openFromSnackbar() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        VideoRepository.init(app);
        // An app screen is resumed so the snackbar has somewhere to appear, and its shadow records
        // the activity the button starts.
        SettingActivity top = Robolectric.buildActivity(SettingActivity.class).setup().get();

        VideoInfo info = new VideoInfo();
        VideoRepository.putVideo(info);
        // Code 9 is aria2's disk-full error, which is expected to bring up DisCleanupPopup's
        // snackbar.
        new DownloadCallback(info).onError(9, "There is not enough space on the disk.");
        DisCleanupPopup.INSTANCE.snackbar.getView().findViewById(R.id.tv_dis_clean_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping open must dismiss the snackbar and clear the popup's reference to it.
        assertNull("dismissed snackbar is let go", DisCleanupPopup.INSTANCE.snackbar);
        // The intent that opens DisCleanupActivity, which both tests pass to buildActivity.
        return shadowOf(top).getNextStartedActivity();
    }
}
