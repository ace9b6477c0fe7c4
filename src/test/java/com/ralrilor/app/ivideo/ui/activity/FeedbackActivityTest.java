package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ifun.download.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so the toast and the click are checked on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** An empty text is refused with its message; the screen stays open for another try. */
    @Test
    public void emptyTextIsRefused() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Only the contact field is filled, so the refusal comes from the empty feedback text
        // alone.
        activity.contactEdit.setText("user@mail.example");
        activity.sendButton.performClick();
        // Toasts are posted through the main looper, so it is idled before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast.getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.input_not_empty), message.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(activity.sendButton.isEnabled());
    }
}
