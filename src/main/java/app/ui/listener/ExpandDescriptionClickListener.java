/*
 * A click toggles a fragment's description text between shown and hidden and swaps the fold icon
 * to match; only expanding is logged to analytics.
 */
package app.ui.listener;

import android.view.View;

import app.download.task.Analytics;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.MasterFragment;

public class ExpandDescriptionClickListener implements View.OnClickListener {
    public final MasterFragment fragment;

    public ExpandDescriptionClickListener(MasterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The text's current visibility is the only toggle state, so both GONE and INVISIBLE count
        // as collapsed and lead to expanding.
        if (fragment.descriptionText.getVisibility() == View.VISIBLE) {
            fragment.expandButton.setImageResource(R.drawable.icon_fold_open);
            fragment.descriptionText.setVisibility(View.GONE);
        } else {
            fragment.expandButton.setImageResource(R.drawable.icon_fold_close);
            fragment.descriptionText.setVisibility(View.VISIBLE);
            // channel_detail_expand_description 频道视频详情展开描述
            Analytics.logEvent(fragment.getActivity(), "channel_detail_expand_description");
        }
    }
}
