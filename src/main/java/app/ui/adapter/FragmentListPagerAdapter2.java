package app.ui.adapter;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Pager adapter over a fixed fragment list.
 */
public class FragmentListPagerAdapter2 extends b.j.a.o {

    public List<Fragment> fragments;

    public FragmentListPagerAdapter2(b.j.a.h_2 fm, List<Fragment> list) {
        super(fm, 0);
        fragments = list;
    }

    @Override
    public int a() {
        return fragments == null ? 0 : fragments.size();
    }
}
