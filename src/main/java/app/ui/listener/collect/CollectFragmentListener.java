/*
 * Forwards clicks from the collect list adapter to CollectFragment: a row tap goes to
 * onItemSelected and a more-button tap goes to showItemMenu. Each callback first checks that the
 * fragment is not being removed or detached and still has a context, so events that arrive during
 * teardown are dropped.
 */
package app.ui.listener.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.CollectHistoryAdapter;

import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;

public class CollectFragmentListener implements CollectHistoryAdapter.ItemActionListener {
    public final CollectFragment fragment;

    public CollectFragmentListener(CollectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, boolean multiEdit, CollectOrHistoryInfo item, TextView nameText, ImageView editIcon, CollectHistoryAdapter.ItemViewHolder holder) {
        // Row taps also require a non-null adapter; the more-button path below does not check it.
        if (fragment.isRemoving() || fragment.isDetached() || fragment.getContext() == null || fragment.adapter == null) {
            return;
        }
        // The name text and holder arguments are not passed on, so the fragment works only from
        // the position, the mode flag, the item and the edit icon.
        fragment.onItemSelected(position, multiEdit, item, editIcon);
    }

    @Override
    public void onMoreClick(CollectOrHistoryInfo data, View bigView, int position) {
        if (fragment.isRemoving() || fragment.isDetached() || fragment.getContext() == null) {
            return;
        }
        fragment.showItemMenu(data, bigView, position);
    }
}
