/*
 * Checks that the parallel-download count picked in DownloadTaskNumberActivity reaches
 * SettingActivity through the activity-result path and survives a simulated restart. Robolectric
 * does not route results between activities that are built separately, so the result is handed
 * back with receiveResult.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.cache.config.DownloadConfig;

import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Parallel downloads chosen in the settings are shown there again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void downloadCountIsKeptAfterRestart() {
        // Clearing the default preferences keeps a value saved by an earlier test from passing the
        // final check.
        SPUtils.getInstance().clear();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        settings.findViewById(R.id.max_download_count).performClick();
        // The settings screen starts the picker for a result; its request intent is used both to
        // build the picker and to hand the result back.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;

        DownloadTaskNumberActivity number = Robolectric.buildActivity(DownloadTaskNumberActivity.class, request).setup().get();
        number.findViewById(R.id.rb3).performClick();
        number.findViewById(R.id.tv_submit).performClick();
        shadowOf(settings).receiveResult(request, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        assertEquals("5", ((TextView) settings.findViewById(R.id.tv_download_num)).getText().toString());
        controller.pause().stop().destroy();

        // restart: static state is gone, the Application reads the saved settings
        DownloadConfig.maxKeyCount = 0;
        RuntimeEnvironment.getApplication().onCreate();
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("5", ((TextView) again.findViewById(R.id.tv_download_num)).getText().toString());
    }
}
