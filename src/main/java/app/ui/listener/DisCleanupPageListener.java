/*
 * On each page change it highlights that tab, redraws the page for the current edit mode and
 * updates the edit button. Scroll events are ignored.
 */
package app.ui.listener;

import androidx.viewpager.widget.ViewPager;

import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;

/**
 * Cleanup pages: the selected tab is highlighted and its page drawn for the current edit mode.
 */
public class DisCleanupPageListener implements ViewPager.OnPageChangeListener {
    public final DisCleanupActivity activity;

    public DisCleanupPageListener(DisCleanupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        DisCleanupActivity.highlightTab(activity, position);
        // The same refresh and button update that DisCleanupLoadTask.onSuccess runs after a scan.
        DisCleanupActivity.refreshFragment(activity);
        activity.updateEditButtonVisibility();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
