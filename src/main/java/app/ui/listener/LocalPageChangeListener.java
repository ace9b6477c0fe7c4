package app.ui.listener;

import androidx.viewpager.widget.ViewPager;

import com.ralrilor.app.ivideo.ui.fragment.LocalFileFragment;

/**
 * Keeps the selected tab in step with ViewPager swipes. onPageSelected is called with the page that became
 * selected.
 */
public class LocalPageChangeListener implements ViewPager.OnPageChangeListener {
    public final LocalFileFragment fragment;

    public LocalPageChangeListener(LocalFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LocalFileFragment.selectTab(fragment, position);
        fragment.refreshTabFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
