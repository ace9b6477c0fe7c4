/*
 * Switches the search results tab when the ViewPager settles on a page by passing the page index
 * to SmallListFragment2.switchTab; scroll progress and scroll-state events are ignored.
 */
package app.ui.listener.search;

import androidx.viewpager.widget.ViewPager;

import com.ralrilor.app.ivideo.ui.fragment.search.SmallListFragment2;

public class SmallListPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SmallListFragment2 fragment;

    public SmallListPageChangeListener(SmallListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // The index is zero-based, so a swipe to the second page passes 1.
        SmallListFragment2.switchTab(fragment, i);
    }
}
