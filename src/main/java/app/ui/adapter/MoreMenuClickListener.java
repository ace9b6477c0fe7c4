/*
 * Opens a popup menu anchored at the holder's anchorView. When its delete entry is picked, it
 * removes the row at the position fixed at construction, asks the holder's adapter to start the
 * next pending item and calls the activity's u and v.
 */
package app.ui.adapter;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.media.util.MediaUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DownloadActivity;

public class MoreMenuClickListener implements View.OnClickListener {
    public final DownloadItemHolder holder;
    public final int position;

    public MoreMenuClickListener(DownloadItemHolder holder, int pos) {
        this.holder = holder;
        this.position = pos;
    }

    @Override
    public void onClick(final View v) {
        final PopupMenu popup = new PopupMenu(holder.adapter.context, holder.anchorView);
        popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The adapter's context must be a DownloadActivity, or the casts below throw
                // ClassCastException.
                if (item.getItemId() == R.id.download_delete) {
                    holder.adapter.removeItem(position);
                    holder.adapter.startNextPending();
                    //刷新头部操作状态
                    ((DownloadActivity) holder.adapter.context).u();
                    ((DownloadActivity)holder.adapter.context).v();
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        MediaUtils.setPopupWidth(popup);
        popup.show();
    }
}
