/*
 * Robolectric tests that DownloadConfig.loadSettings rebuilds its static task limit and download
 * folder from utilcode's SPUtils preferences. setUp initialises utilcode and empties the
 * preferences, so each test starts with nothing saved.
 */
package app.cache.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.RadioButton;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DownloadTaskNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadConfigTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        // Without this, values saved by the first test would leak into the defaults test and mask
        // the 15.
        SPUtils.getInstance().clear();
    }

    /** Max tasks chosen on the settings screen and the download folder survive a restart. */
    @Test
    public void savedSettingsAreReadBackAtStart() {
        // Choosing the third option and submitting saves the limit that is expected to read back
        // as 5 tasks.
        DownloadTaskNumberActivity activity = Robolectric.setupActivity(DownloadTaskNumberActivity.class);
        ((RadioButton) activity.findViewById(R.id.rb3)).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        SPUtils.getInstance().put("download_path_key", "/storage/emulated/0/Movies");

        // restart: static state is gone
        DownloadConfig.maxKeyCount = 0;
        DownloadConfig.downloadPath = null;
        // Reads both values from the preferences back into the just-reset statics.
        DownloadConfig.loadSettings();

        assertEquals(5, DownloadConfig.maxKeyCount);
        assertEquals("/storage/emulated/0/Movies", DownloadConfig.downloadPath);
    }

    /** With nothing saved, downloads get 15 slots (not 0, which would never start a task). */
    @Test
    public void defaultsWhenNothingSaved() {
        // Zeroing the field first shows the 15 comes from loadSettings and not from a value left
        // by an earlier test.
        DownloadConfig.maxKeyCount = 0;
        DownloadConfig.loadSettings();

        assertEquals(15, DownloadConfig.maxKeyCount);
    }
}
