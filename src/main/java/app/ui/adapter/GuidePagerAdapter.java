/*
 * Shows a fixed three-page onboarding guide in a ViewPager, choosing each page's tip text and
 * image by position from two parallel arrays. Only the last page, position 2, shows a begin
 * button, and its clicks go to the registered listener. Each page is inflated once and kept in a
 * SparseArray keyed by position. instantiateItem reuses that cached view, and destroyItem only
 * detaches it, so every page keeps its state for the adapter's lifetime. On the last page the
 * content block is either centered vertically or lifted by a bottom margin, depending on the
 * screen's height-to-width ratio.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * guideTextIds and guideImageIds are read by page position, so each must hold at least
     * getCount() entries or the lookup throws.
     */
    public int[] guideTextIds = new int[]{
            R.string.guid_string_one,
            R.string.guid_string_two,
            R.string.guid_string_three};

    public int[] guideImageIds = new int[]{
            R.drawable.icon_guid_page_one,
            R.drawable.icon_guid_page_two,
            R.drawable.icon_guid_page_three};

    public final LayoutInflater inflater;
    public SparseArray<View> viewCache;
    public OnGuideButtonClickListener clickListener;

    public Context context;

    public GuidePagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewCache = new SparseArray<>();
    }

    @Override
    public int getCount() {
        // Fixed at three to match both arrays; position 2 is treated as the last page throughout.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views survive destroyItem in this cache, so revisiting a page reuses it instead of
        // inflating and measuring again.
        View view = viewCache.get(position, null);
        if (view == null) {
            view = inflater.inflate(R.layout.item_main_guid_pager, container, false);
            TextView tvTips = view.findViewById(R.id.tv_guid_tips);
            TextView btnBegin = view.findViewById(R.id.tv_begin);
            ImageView imageView = view.findViewById(R.id.iv_guid);
            View contentLayout = view.findViewById(R.id.content_container);
            // If no WindowManager is available the width stays -1, so the ratio below turns
            // negative and takes the bottom-margin branch.
            int screenWidth = -1;
            WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Point point = new Point();
                wm.getDefaultDisplay().getRealSize(point);
                screenWidth = point.x;
            }
            // The usable height leaves out a visible navigation bar, but only when the context is
            // an Activity, because BarUtils needs one.
            int screenHeight = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
            if (context instanceof Activity) {
                if (com.blankj.utilcode.util.BarUtils.isNavBarVisible((Activity) context)) {
                    screenHeight = screenHeight - com.blankj.utilcode.util.BarUtils.getNavBarHeight();
                }
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (lp != null && position == 2) {
                // For example, 2340/1080 ≈ 2.17 is taller than 16:9, so the content is centered,
                // while 1920/1080 equals 16:9 exactly and gets the 80dp bottom margin; removeRule
                // drops any centering the layout itself declares.
                float ratio = 1.0f * screenHeight / screenWidth;
                if (ratio > 16.0f / 9) {
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else if (ratio == 16.0f / 9 || ratio < 16.0f / 9) {
                    lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    lp.bottomMargin = (int) Utils.getApp().getResources().getDimension(R.dimen.base80dp);
                }
                contentLayout.setLayoutParams(lp);
            }
            tvTips.setText(context.getResources().getString(guideTextIds[position]));
            imageView.setImageResource(guideImageIds[position]);
            btnBegin.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            // The listener field is read at click time, so a listener set after the page was built
            // still receives the click.
            btnBegin.setOnClickListener(v -> {
                if (position == 2) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            viewCache.put(position, view);
        }

        // A cached view may still belong to a previous container, and addView throws if the child
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches only; the view stays in viewCache for the next instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Receives clicks on the begin button of the last guide page.
     */
    public interface OnGuideButtonClickListener {
        void onClick(View v);
    }
}
