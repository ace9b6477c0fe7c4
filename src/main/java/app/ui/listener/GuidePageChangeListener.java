/*
 * Keeps the guide fragment's current page index in step with the ViewPager and asks the fragment
 * to refresh its waypoint for that page. Scroll callbacks are ignored.
 */
package app.ui.listener;

import androidx.viewpager.widget.ViewPager;

import com.ralrilor.app.ivideo.ui.fragment.GuidFragment;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    public final GuidFragment fragment;

    public GuidePageChangeListener(GuidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    // Called with the newly selected page
    @Override
    public void onPageSelected(int position) {
        // The index is stored first, so updateWayPoint and any other reader of currentPage see the
        // new page.
        fragment.currentPage = position;
        fragment.updateWayPoint(fragment.currentPage);
    }
}
