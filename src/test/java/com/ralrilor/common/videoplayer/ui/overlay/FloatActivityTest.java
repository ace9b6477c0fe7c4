/*
 * Robolectric test of the overlay permission request, with overlay drawing denied at first. Each
 * of two requests must start a FloatActivity, and the result given to that activity must reach the
 * shared callback. The first answer must be refused and the second granted, exactly one answer per
 * request.
 */
package com.ralrilor.common.videoplayer.ui.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.overlay.drag.PermissionCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatActivityTest {

    /** Each request without the permission opens the settings screen and gets its own answer. */
    @Test
    public void asksAgainAfterAnAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onSuccess() {
                answers.add("granted");
            }

            @Override
            public void onPermissionRefused() {
                answers.add("refused");
            }
        };
        for (int i = 0; i < 2; i++) {
            FloatActivity.requestOverlayPermission(app, callback);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each loop pass
            // sees only the activity its own request started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
            FloatActivity activity = Robolectric.buildActivity(FloatActivity.class, started).create().get();
            // The permission is switched on after the second activity is created but before its
            // result arrives, so the test expects the answer to reflect the permission at result
            // time, not at request time.
            if (i == 1) ShadowSettings.setCanDrawOverlays(true);
            activity.onActivityResult(756232212, 0, null);
        }
        assertEquals(2, answers.size());
        assertEquals("refused", answers.get(0));
        assertEquals("granted", answers.get(1));
    }
}
