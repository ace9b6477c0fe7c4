/*
 * Expands or collapses the description block on the detail screen. The fragment's pendingFlag
 * holds the current state and is flipped after each click.
 */
package app.ui.listener;

import android.view.View;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;

public class DetailFoldClickListener implements View.OnClickListener {
    public final DetailFragment fragment;
    public final View view;

    public DetailFoldClickListener(DetailFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int visibility;
        // When pendingFlag is true, this click hides the description, the publish date and the
        // extra view, and shows the open icon. Because the flag flips at the end, the next click
        // does the reverse.
        if (fragment.pendingFlag) {
            fragment.foldButton.setImageResource(R.drawable.icon_fold_open);
            visibility = View.GONE;
        } else {
            fragment.foldButton.setImageResource(R.drawable.icon_fold_close);
            visibility = View.VISIBLE;
        }

        fragment.descriptionView.setVisibility(visibility);
        fragment.pubDateView.setVisibility(visibility);
        view.setVisibility(visibility);

        fragment.pendingFlag = !fragment.pendingFlag;
    }
}
