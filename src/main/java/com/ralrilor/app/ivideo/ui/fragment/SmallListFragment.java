/*
 * Shows search results split into sections, each FeedSection becoming a SearchSmallListFragment
 * page in a ViewPager. A generated row of tab labels appears when there is more than one section,
 * and a text shows the total for the selected section. setData stores the result and keyword
 * before the view exists, and onActivityCreated builds the pager adapter and calls
 * populateResults. Tab taps and page swipes both go through updateTabSelection, so the tab
 * highlight and the total text stay in step. onResume sets the SearchActivity title to the
 * keyword.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.download.task.Analytics;
import app.data.model.dto.FeedPage;
import app.data.model.dto.FeedSection;
import app.ui.adapter.FragmentListPagerAdapter;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmallListFragment extends Fragment {
    public static final String TAG = SmallListFragment.class.getSimpleName();
    public View rootView;
    public TextView totalText;
    public LinearLayout blankLayout;
    public ViewPager viewPager;
    public LinearLayout tabLayout;
    /**
     * Sections of the last populated result; updateTabSelection indexes it by page position.
     */
    public List<FeedSection> categories;
    public FeedPage searchResult;
    public FragmentListPagerAdapter pagerAdapter;
    public String keyword;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Uses the values stored by setData, so calling setData after this point does not rebuild
        // the pages.
        populateResults(searchResult, keyword);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).setTitle(keyword);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
        totalText = rootView.findViewById(R.id.tv_search_total);
        blankLayout = rootView.findViewById(R.id.ll_blank_place);
        viewPager = rootView.findViewById(R.id.vp_search);
        tabLayout = rootView.findViewById(R.id.ll_tab);
        return rootView;
    }

    public void setData(FeedPage searchResult, String keyword) {
        this.searchResult = searchResult;
        this.keyword = keyword;
    }

    public void populateResults(FeedPage searchResult, String keyword) {
        // A null or empty result shows the blank view, logs the event with value 0 and leaves any
        // earlier pages and tabs in place.
        if (searchResult == null || searchResult.list == null || searchResult.list.size() <= 0) {
            blankLayout.setVisibility(View.VISIBLE);
            Analytics.logEventValue(getActivity(), "search_result_small", keyword, 0);
            return;
        }
        this.categories = searchResult.list;
        blankLayout.setVisibility(View.GONE);
        // Old labels are removed first so that repeated calls do not stack tabs.
        tabLayout.removeAllViews();
        // Returning here leaves categories set and the blank view hidden, but no pages built.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        int left = (int) getResources().getDimension(R.dimen.base28dp);
        int drawablePadding = (int) getResources().getDimension(R.dimen.base3dp);
        // With a single section the tab row is hidden and no labels are made, though one page is
        // still created.
        if (searchResult.list.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        ArrayList<Fragment> list = new ArrayList<>();
        for (int i = 0; i < searchResult.list.size(); i++) {
            FeedSection category = searchResult.list.get(i);
            TextView tv;
            LinearLayout.LayoutParams layoutParams;
            // Labels are made only while the row is visible, and in section order, so child i of
            // the row matches page i.
            if (tabLayout.getVisibility() == View.VISIBLE) {
                tv = new TextView(getActivity());
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, left, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(getResources().getColorStateList(R.color.button_selector_color));
                Drawable drawable = getResources().getDrawable(R.drawable.button_selector_drawable);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // The selector drawable sits under the text and follows the label's selected
                // state.
                tv.setCompoundDrawables(null, null, null, drawable);
                tv.setText(category.typeName);
                tv.setCompoundDrawablePadding(drawablePadding);
                tv.setLayoutParams(layoutParams);
                tabLayout.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label's position in the row is its page index, because labels are
                        // added in section order.
                        int index = tabLayout.indexOfChild(v);
                        updateTabSelection(index);
                        viewPager.setCurrentItem(index);
                    }
                });
            }
            SearchSmallListFragment fragment = new SearchSmallListFragment();
            fragment.setData(category, keyword);
            list.add(fragment);
        }
        // Highlights the first tab and sets its total before the pages are handed to the adapter.
        updateTabSelection(0);
        pagerAdapter.setFragments(list);
        viewPager.setCurrentItem(0);
        Analytics.logEventValue(getActivity(), "search_result_small", keyword, 1);
    }

    public final void updateTabSelection(int index) {
        if (getActivity() == null) {
            return;
        }
        // With a single section the row has no children, so only the total text below changes.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            if (index == i) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
        // Before any result is populated, or for a null section, only the highlight changes and
        // the total text is left as it was.
        if (categories == null || categories.get(index) == null) {
            return;
        }
        String format = getResources().getString(R.string.math_count);
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        int total = categories.get(index).total;
        // The grouping pattern turns 12345 into "12,345" and 1000000 into "1,000,000", which then
        // gets the " +" suffix.
        String formatCount = decimalFormat.format(total);
        // A total of exactly 1,000,000 is shown with a trailing " +"
        String content = String.format(format, total == 1000000 ? formatCount + " +" : formatCount);
        totalText.setText(content);
    }
}
