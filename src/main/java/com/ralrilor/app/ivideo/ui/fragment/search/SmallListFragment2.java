/*
 * Hosts small-video search results as a pager with one SearchSmallListFragment2 per feed section,
 * plus a row of text tabs when there are two or more sections. setData stores the page and
 * keyword, and initData passes them to renderResult. renderResult builds the tabs and page
 * fragments, gives the fragments to the pager adapter and selects the first tab. Tab taps and page
 * changes from SmallListPageChangeListener both go through selectTab, which marks the chosen tab
 * and shows that section's total. The page, its sections and the keyword are saved and restored so
 * a rebuilt fragment renders the same result.
 */
package com.ralrilor.app.ivideo.ui.fragment.search;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.data.model.dto.FeedPage;
import app.data.model.dto.FeedSection;
import app.download.task.Analytics;
import app.ui.adapter.BaseFragmentListPagerAdapter;
import app.ui.listener.search.SmallListPageChangeListener;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SmallListFragment2 extends BaseFragment {

    public static final String TAG = SmallListFragment2.class.getSimpleName();

    public String keyword;

    public FeedPage searchData;

    public ViewPager viewPager;

    public LinearLayout tabContainer;

    public LinearLayout blankPlace;

    public TextView totalText;

    /**
     * Sections of the last rendered page; selectTab reads the section total at the tab position
     * from this list.
     */
    public List<FeedSection> typeGroups;

    public BaseFragmentListPagerAdapter pagerAdapter;

    @Override
    public void initView(View view) {
        totalText = view.findViewById(R.id.tv_search_total);
        blankPlace = view.findViewById(R.id.ll_blank_place);
        viewPager = view.findViewById(R.id.vp_search);
        tabContainer = view.findViewById(R.id.ll_tab);
        // Created only when null, so a rebuilt view reuses the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new BaseFragmentListPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new SmallListPageChangeListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("keySaveFragmentAddType", addType);
        if (typeGroups != null) {
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            outState.putParcelableArrayList("keySaveDataList", new ArrayList<Parcelable>(typeGroups));
            String log = "onSaveInstanceState: \tsize\t" + typeGroups.get(0).itemInfos.size() + "\tlist.size()\t" + typeGroups.size();
        }
        // An empty keyword is not saved, so restoreState then keeps whatever keyword the field
        // already holds.
        if (!TextUtils.isEmpty(keyword)) {
            outState.putString("keySaveDataWord", keyword);
        }
        outState.putParcelable("keySaveData", searchData);
    }

    /**
     * 切换tab页面
     */
    public static void switchTab(SmallListFragment2 fragment, int position) {
        // Only marks the tab and updates the total text; the click handler moves the pager itself.
        fragment.selectTab(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    public void initData() {
        // Renders whatever setData or restoreState left; a null page shows the blank view.
        renderResult(searchData, keyword);
    }

    @Override
    public void restoreState(Bundle outState, Bundle savedInstanceState) {
        super.restoreState(outState, savedInstanceState);
        // typeGroups, keyword and searchData are restored; initData renders searchData again.
        if (outState != null) {
            // Each key is checked on its own, so a missing key keeps the current value of its
            // field.
            if (outState.containsKey("keySaveData")) {
                searchData = outState.getParcelable("keySaveData");
            }
            if (outState.containsKey("keySaveDataList")) {
                typeGroups = outState.getParcelableArrayList("keySaveDataList");
            }
            if (outState.containsKey("keySaveDataWord")) {
                keyword = outState.getString("keySaveDataWord");
            }
        }
    }

    /**
     * 存储搜数据
     */
    public void setData(FeedPage searchData, String keyword) {
        // Only stores the values; nothing is drawn until initData calls renderResult.
        this.searchData = searchData;
        this.keyword = keyword;
    }

    /**
     * 渲染小视频搜索
     */
    public void renderResult(FeedPage list, String words) {
        // With no sections the blank view shows and the event is logged with 0; old tabs and pages
        // stay as they were.
        if (list == null || list.list == null || list.list.size() <= 0) {
            blankPlace.setVisibility(View.VISIBLE);
            Analytics.logEvent(Utils.getApp(), "search_result_small", words, 0);
            return;
        }
        typeGroups = list.list;
        blankPlace.setVisibility(View.GONE);
        // Old tabs are removed before the activity check, so a finishing activity is left with an
        // empty tab row.
        tabContainer.removeAllViews();
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        int paddingBase = (int) getResources().getDimension(R.dimen.base28dp);
        int drawablePaddingBase = (int) getResources().getDimension(R.dimen.base3dp);
        // For example, three sections give three tabs and three pages, while one section gives one
        // page and no tabs.
        if (list.list.size() > 1) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < list.list.size(); i++) {
            FeedSection group = list.list.get(i);
            // Tabs are built only when the row was made visible above, so one section creates no
            // tab.
            if (tabContainer.getVisibility() == View.VISIBLE) {
                TextView tab = new TextView(getActivity());
                LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tabParams.setMargins(0, 0, paddingBase, 0);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ColorStateList textColorSelector = getResources().getColorStateList(R.color.button_selector_color);
                tab.setTextColor(textColorSelector);
                Drawable drawableBottom = getResources().getDrawable(R.drawable.button_selector_drawable);
                // setCompoundDrawables draws the drawable within its own bounds, so the bounds are
                // set to its minimum size first.
                drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
                tab.setCompoundDrawables(null, null, null, drawableBottom);
                tab.setText(group.typeName);
                tab.setCompoundDrawablePadding(drawablePaddingBase);
                tab.setLayoutParams(tabParams);
                tabContainer.addView(tab);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //tab
                        int position = tabContainer.indexOfChild(v);
                        SmallListFragment2.switchTab(SmallListFragment2.this, position);
                        viewPager.setCurrentItem(position);
                    }
                });
            }
            //fragment
            SearchSmallListFragment2 fragment = new SearchSmallListFragment2();
            // Each page gets its section and the keyword before it reaches the adapter, ready for
            // its own initData.
            fragment.setSearchData(group, words);
            fragmentList.add(fragment);
        }
        // Marks the first tab and shows the total of section 0 before the pages are set.
        selectTab(0);
        pagerAdapter.setFragments(fragmentList);
        viewPager.setCurrentItem(0);
        // Logged with 1 when at least one section was rendered.
        Analytics.logEvent(Utils.getApp(), "search_result_small", words, 1);
    }

    /**
     * 设置选中tab
     */
    public final void selectTab(int position) {
        // Returns when detached, since the total text needs the fragment's resources.
        if (getActivity() == null) {
            return;
        }
        // With no tabs this loop does nothing, but the total text is still updated.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View view = tabContainer.getChildAt(i);
            if (position == i) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
        //total
        if (typeGroups != null && typeGroups.get(position) != null) {
            String temp = getResources().getString(R.string.math_count);
            // For example, a total of 1234567 shows as "1,234,567", and exactly 1000000 shows as
            // "1,000,000 +".
            DecimalFormat df = new DecimalFormat("#,###");
            int total = typeGroups.get(position).total;
            String format = df.format(total);
            if (total == 1000000) {
                format += " +";
            }
            // The formatted number is placed into the R.string.math_count text.
            temp = String.format(temp, format);
            totalText.setText(temp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search keyword becomes the host title, but only when the host is a SearchFragment2.
        if (getActivity() != null && !TextUtils.isEmpty(keyword)) {
            if (getParentFragment() instanceof SearchFragment2) {
                ((SearchFragment2) getParentFragment()).tvTitle.setText(keyword);
            }
        }
    }

}
