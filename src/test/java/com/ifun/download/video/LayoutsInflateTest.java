/*
 * Finds the layout files by listing src/main/res/layout relative to the working directory, then
 * maps each file name to its R.layout constant by reflection before inflating it into a detached
 * parent.
 */
package com.ifun.download.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout the app ships inflates, with the app's theme, in an activity. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        String[] names = new File(System.getProperty("user.dir"), "src/main/res/layout").list();
        // If the directory is missing, list returns null and this line throws. The lower bound
        // also catches a wrong directory that happens to exist.
        assertTrue(names.length > 70);
        for (String name : names) {
            // getField throws if a file has no R.layout constant of the same name, and that fails
            // the test.
            int id = R.layout.class.getField(name.replace(".xml", "")).getInt(null);
            assertNotNull(name, inflater.inflate(id, parent, false));
        }
    }
}
