/*
 * Restyles the custom tab views of the main page TabLayout. The selected tab's tv_tab text grows
 * to 18sp, is marked selected and shows its bottom_indicator. An unselected tab goes back to 16sp,
 * unselected, with the indicator hidden. Tabs without a custom view are left alone.
 */
package app.ui.listener.main;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;

public class MainTabListener implements TabLayout.OnTabSelectedListener {
    /**
     * The fragment argument is not stored; all state comes from the tab passed to each callback.
     */
    public MainTabListener(MainPageFragment fragment) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            // The custom view must contain both tv_tab and bottom_indicator, since their results
            // are used without null checks.
            TextView title = customView.findViewById(R.id.tv_tab);
            // SP units make the size follow the system font scale; keep 16 here and 18 in
            // onTabSelected in step when restyling.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setSelected(false);
            View indicator = customView.findViewById(R.id.bottom_indicator);
            // INVISIBLE keeps the indicator's space, so the tab height does not change between
            // states.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView title = customView.findViewById(R.id.tv_tab);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setSelected(true);
            View indicator = customView.findViewById(R.id.bottom_indicator);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
