/*
 * Handles the choice made in the download button's popup menu. When the download item is picked
 * and the section holds an item, it builds a VideoInfo from that section and passes it to the
 * hosting activity. For SearchActivity it first copies the fragment's two format lists across; for
 * MainActivity it asks for storage permission with the info.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;

public  class DownloadMenuItemListener implements PopupMenu.OnMenuItemClickListener {
 public final MoreMenuClickListener moreMenu;

    public DownloadMenuItemListener(MoreMenuClickListener moreMenu) {
        this.moreMenu = moreMenu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item check matters because buildVideoInfo reads section.item fields without checking
        // it for null.
        if (R.id.download == item.getItemId() && moreMenu.section.item != null) {
            final VideoInfo videoInfo = MasterFragment.toVideoInfo(moreMenu.listCallback.masterFragment, moreMenu.section);
            if (moreMenu.listCallback.masterFragment.getActivity() instanceof SearchActivity) {
                SearchActivity activity = (SearchActivity) moreMenu.listCallback.masterFragment.getActivity();
                // Both format lists are copied before handleDownloadClick runs, so the activity
                // holds whatever FormatsCallback stored. They are still null if the remote parse
                // has not returned yet.
                activity.formats = moreMenu.listCallback.masterFragment.formats;
                activity.secondaryFormats = moreMenu.listCallback.masterFragment.altFormats;
                ((SearchActivity) moreMenu.listCallback.masterFragment.getActivity()).handleDownloadClick(videoInfo);
            } else if (moreMenu.listCallback.masterFragment.getActivity() instanceof MainActivity) {
                ((MainActivity) moreMenu.listCallback.masterFragment.getActivity()).requestStoragePermission(videoInfo);
            }
        }
        // Returns false for every item, including download, so the click is reported to PopupMenu
        // as not consumed.
        return false;
    }
}
