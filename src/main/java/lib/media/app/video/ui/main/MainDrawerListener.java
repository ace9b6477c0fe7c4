package lib.media.app.video.ui.main;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralrilor.app.ivideo.ui.activity.MainActivity2;

/**
 * Drawer listener of the main screen: the slide drives the drawer effect.
 */
public class MainDrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final MainActivity2 activity;

    public MainDrawerListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Forwards every slide step with its offset, 0 closed to 1 fully open, so the effect
        // follows the finger.
        activity.applyDrawerSlide(drawerView, slideOffset);
    }
}
