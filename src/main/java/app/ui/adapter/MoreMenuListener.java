package app.ui.adapter;

import android.view.MenuItem;
import android.view.View;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;

import app.media.util.MediaUtils;
import b.b.q.b0;

/**
 * Opens the row's more menu; deleting a task removes its row and starts the next waiting task.
 */
public class MoreMenuListener implements View.OnClickListener {
    public final DownloadingAdapter.DownloadingViewHolder holder;
    public final int position;

    public MoreMenuListener(DownloadingAdapter.DownloadingViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DownloadingAdapter.DownloadingViewHolder downloadingViewHolder = holder;
        b0 listPopup = new b0(downloadingViewHolder.adapter().context, downloadingViewHolder.moreButton);
        listPopup.a().inflate(R.menu.delete_menu, listPopup.b_4);
        listPopup.d = new b0.b_2() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.download_delete) {
                    // Uses the position captured at bind time, which is wrong if rows moved since
                    // the last bind.
                    holder.adapter().removeItem(position);
                    holder.adapter().startNextPending();
                    if (holder.adapter().fragment != null && holder.adapter().fragment.B() instanceof DownloadFragment) {
                        ((DownloadFragment) holder.adapter().fragment.B()).resetDownloadingSelection();
                        ((DownloadFragment) holder.adapter().fragment.B()).refreshDownloading();
                    }
                }
                // Returning false leaves the click open to other handlers.
                return false;
            }
        };
        MediaUtils.setPopupWidth(listPopup);
        listPopup.c.d();
    }
}
