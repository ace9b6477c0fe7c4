/*
 * Pager adapter that serves a list of plain Fragment pages through FragmentStatePagerAdapter.
 * setFragments swaps the list, and because every page reports POSITION_NONE, each refresh rebuilds
 * all pages.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public List<Fragment> fragments;

    public FragmentListPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        // Behavior 1 resumes only the visible page, and the other pages stay at STARTED.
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
        // -2 is POSITION_NONE, which forces every page to be recreated on notifyDataSetChanged.
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 设置 Fragment 列表
     *
     * @param fragments Fragment 列表
     */
    public void setFragments(List<Fragment> fragments) {
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments.clear();
        }

        // The caller's list is copied, so a null argument throws here.
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }


}
