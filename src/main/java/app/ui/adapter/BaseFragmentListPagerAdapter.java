/*
 * Pager adapter that serves a caller-supplied list of BaseFragment pages through
 * FragmentStatePagerAdapter, so pages that leave the window are destroyed and their state is
 * saved. setFragments replaces the list and triggers a refresh. Because getItemPosition reports
 * every page as gone, each refresh rebuilds all pages. The page lifecycle calls are wrapped so
 * that exceptions from the fragment transaction are dropped instead of propagating.
 */
package app.ui.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrilor.app.ivideo.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentListPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public List<BaseFragment> fragments;

    public BaseFragmentListPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page is resumed,
        // and the others are held at STARTED.
        super(fm, 1);
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }else {
            return fragments.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so notifyDataSetChanged destroys and recreates every page rather
        // than keeping the old fragments.
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // commit the pending transaction directly, ignoring any failure
        try {
            super.finishUpdate(container);
        }catch (Exception ignored){

        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {}
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		try {
			return super.instantiateItem(container, position);
		} catch (Exception e) {
			// If the state adapter fails, the list's fragment itself is returned as the page
			// object for this position.
			return getItem(position);
		}
		
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
		} catch (Exception e) {}
    }

    /**
     * 设置 Fragment 列表
     *
     * @param fragments Fragment 列表
     */
    public void setFragments(List<BaseFragment> fragments) {
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }

        // The entries are copied into the adapter's own list, so the argument must not be null.
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }


}
