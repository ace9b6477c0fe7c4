/*
 * Opens the delete menu for a downloading row; choosing delete removes the item at the captured
 * position, starts the next waiting download and asks a parent DownloadFragment to reset its
 * selection and reload its list.
 */
package app.ui.adapter;

import android.view.MenuItem;
import android.view.View;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;

import androidx.appcompat.widget.PopupMenu;

import app.media.util.MediaUtils;

public class MoreMenuListener implements View.OnClickListener {
    public final DownloadingAdapter.DownloadingViewHolder holder;
    /**
     * Fixed when the listener is created, so delete acts on whatever item sits at this index at
     * click time.
     */
    public final int position;

    public MoreMenuListener(DownloadingAdapter.DownloadingViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DownloadingAdapter.DownloadingViewHolder downloadingViewHolder = holder;
        PopupMenu listPopup = new PopupMenu(downloadingViewHolder.getAdapter().context, downloadingViewHolder.moreButton);
        listPopup.getMenuInflater().inflate(R.menu.delete_menu, listPopup.getMenu());
        listPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.download_delete) {
                    holder.getAdapter().removeItem(position);
                    // Ordered after removeItem, so the deleted item is already gone when the next
                    // waiting item is started.
                    holder.getAdapter().startNextWaiting();
                    if (holder.getAdapter().fragment != null && holder.getAdapter().fragment.getParentFragment() instanceof DownloadFragment) {
                        ((DownloadFragment) holder.getAdapter().fragment.getParentFragment()).resetDownloadingSelection();
                        ((DownloadFragment) holder.getAdapter().fragment.getParentFragment()).refreshDownloading();
                    }
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        MediaUtils.setPopupWidth(listPopup);
        listPopup.show();
    }
}
