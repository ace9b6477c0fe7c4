/*
 * Runs a three-page onboarding pager with three indicator dots and a next button. The pager
 * adapter's click listener either swaps in LanguageFragment, when LaunchActivity reports that a
 * language must be chosen, or records first_mainactivity and moves on to MainActivity2. The next
 * button reads currentPage, which this class never assigns, and GuidePageChangeListener is given a
 * reference to this fragment.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;

import app.ui.adapter.GuidePagerAdapter;
import app.ui.listener.GuidePageChangeListener;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.LaunchActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;

public class GuidFragment extends BaseFragment{

    public static final String TAG = GuidFragment.class.getSimpleName();

    public int currentPage;
    public ViewPager viewPager;
    public ImageView wayPointOne;
    public ImageView wayPointTwo;
    public ImageView wayPointThree;
    public TextView nextText;

    public GuidePagerAdapter adapter;

    @Override
    public void initView(View rootView) {

        viewPager = rootView.findViewById(R.id.viewpager_guid);
        wayPointOne = rootView.findViewById(R.id.iv_way_point_bg_one);
        wayPointTwo = rootView.findViewById(R.id.iv_way_point_bg_two);
        wayPointThree = rootView.findViewById(R.id.iv_way_point_bg_three);
        nextText = rootView.findViewById(R.id.tv_next);

        adapter = new GuidePagerAdapter(getActivity());
        viewPager.setAdapter(adapter);

        // leaving the guide: show the language choice first if needed, else open the main screen
        adapter.clickListener = v -> {
            FragmentActivity activity = getActivity();
            // The click does nothing when the host is not a LaunchActivity.
            if (activity instanceof LaunchActivity) {
                if (((LaunchActivity) activity).needSelectLanguage()) {
                    LanguageFragment fragment = new LanguageFragment();
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The language screen replaces this fragment in LaunchActivity's container.
                    transaction.replace(((LaunchActivity) activity).getContainerId(), fragment, null);
                    transaction.show(fragment);
                    transaction.commit();
                } else {
                    // The flag is written before MainActivity2 starts, and finish removes
                    // LaunchActivity so back does not return to the guide.
                    SPUtils.getInstance("iFun_player").put("first_mainactivity", true);
                    startActivity(new Intent(activity, MainActivity2.class));
                    activity.finish();
                }
            }
        };

        viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));

        nextText.setOnClickListener(v -> {
            // 2 is the index of the last page, so next never moves past it; updateWayPoint also
            // hides the button on that page.
            if (currentPage < 2) {
                viewPager.setCurrentItem(currentPage + 1);
            }
        });

        // Sets the indicators for the first page when the view is first built.
        updateWayPoint(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guid;
    }

    /**
     * Example: position 1 selects only the second dot and keeps next visible; position 2 selects
     * the third dot and hides next.
     */
    public final void updateWayPoint(int position) {
        wayPointOne.setSelected(position == 0);
        wayPointTwo.setSelected(position == 1);
        wayPointThree.setSelected(position == 2);
        nextText.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
    }
}
