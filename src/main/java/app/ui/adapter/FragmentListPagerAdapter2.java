/*
 * Supplies a fixed list of fragments to a pager, one page per list entry, and a null list gives no
 * pages.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentListPagerAdapter2 extends androidx.fragment.app.FragmentPagerAdapter {

    public List<Fragment> fragments;

    public FragmentListPagerAdapter2(androidx.fragment.app.FragmentManager fm, List<Fragment> list) {
        super(fm, 0);
        fragments = list;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Not reached for a null list, since getCount then reports no pages.
        return fragments.get(position);
    }
}
