/*
 * When the download button is clicked, shows a popup anchored to it, built from the search_about
 * menu. Item clicks go to a DownloadMenuItemListener that reads this listener's callback and
 * section.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.data.model.dto.FeedSection;

import com.ifun.download.video.R;

public  class MoreMenuClickListener implements View.OnClickListener {
  public final MasterListCallback listCallback;
   public final FeedSection section;

    public MoreMenuClickListener(MasterListCallback listCallback, FeedSection section) {
        this.listCallback = listCallback;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        // No popup is shown once the fragment is detached, because PopupMenu needs the activity as
        // its context.
        if (listCallback.masterFragment.getActivity() == null) return;
        PopupMenu popup = new PopupMenu(listCallback.masterFragment.getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.search_about, popup.getMenu());
        popup.setOnMenuItemClickListener(new DownloadMenuItemListener(this));
        popup.show();
    }
}
