/*
 * Caches the views of one video row so the adapter can bind without repeated lookups. Views
 * missing from the inflated layout stay null. The channel icon and name are looked up only when
 * logged in and the item layout was found.
 */
package com.ralrilor.app.ivideo.ui.videodetail.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.config.DownloadConfig;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ifun.download.video.R;

public class ViewDetailHolder extends BaseViewHolder {
    public LinearLayout itemLayout;
    public ImageView thumbnail;
    public ImageView moreButton;
    public TextView titleView;
    public TextView downloadCountView;
    public TextView durationView;
    public ImageView torchIcon;
    public ImageView channelIcon;
    public TextView channelNameView;

    public ViewDetailHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.gird_item);
        thumbnail = view.findViewById(R.id.iv_about_thumbnail);
        moreButton = view.findViewById(R.id.iv_search_more);
        titleView = view.findViewById(R.id.tv_about_title);
        downloadCountView = view.findViewById(R.id.tv_download_num);
        durationView = view.findViewById(R.id.tv_duration);
        torchIcon = view.findViewById(R.id.iv_torch);
        // When logged in, the channel views and the torch icon are searched inside the item layout
        // rather than the whole row, so this torchIcon lookup replaces the earlier one.
        if(itemLayout != null && DownloadConfig.isLogin){
            channelIcon = itemLayout.findViewById(R.id.iv_channel);
            channelNameView = itemLayout.findViewById(R.id.tv_channel);
            torchIcon = itemLayout.findViewById(R.id.iv_torch);
        }
    }

}
