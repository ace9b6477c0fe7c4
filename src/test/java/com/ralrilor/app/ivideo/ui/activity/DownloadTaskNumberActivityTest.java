package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.cache.config.DownloadConfig;

import com.ifun.download.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parallel-download count survives a restart (saved, then reloaded). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskNumberActivityTest {

    @Test
    public void parallelCountIsSavedAndReloaded() {
        DownloadTaskNumberActivity activity = Robolectric.buildActivity(DownloadTaskNumberActivity.class).setup().get();
        // rb3 stands for 5 parallel downloads, as the assert below checks.
        activity.findViewById(R.id.rb3).performClick();
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(5, DownloadConfig.maxKeyCount);
        // The activity reports the change with result code 2000.
        assertEquals(2000, shadowOf(activity).getResultCode());

        // Overwritten so that only the saved value can bring back 5.
        DownloadConfig.maxKeyCount = 15;
        DownloadConfig.loadSettings();
        assertEquals(5, DownloadConfig.maxKeyCount);
    }
}
