/*
 * Binds VideoItem records into rows of a BaseQuickAdapter list that also supports load-more. The
 * constructor picks the row layout once from DownloadConfig.isLogin, and convert fills that row:
 * the thumbnail and title always, the channel icon and name only when logged in, and the duration
 * and download count from the item's video source. Empty or null fields leave the matching view as
 * it is instead of clearing it.
 */
package com.ralrilor.app.ivideo.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.ChannelBrief;
import app.data.model.dto.VideoItem;
import app.data.model.dto.VideoSource;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ifun.download.video.R;

public class MasterRecommendListAdapter extends BaseQuickAdapter<VideoItem, BaseViewHolder> implements LoadMoreModule {
    public MasterRecommendListAdapter() {
        // The layout is fixed when the adapter is built, so a later change to
        // DownloadConfig.isLogin does not switch this adapter's rows to the other layout.
        super(DownloadConfig.isLogin ? R.layout.item_search_about2 : R.layout.item_search_about);
        // Registers the more-button as a child-click view, so taps on it reach the adapter's
        // item-child click listener rather than the row click listener.
        addChildClickViewIds(R.id.iv_search_more);
    }

    @Override
    public void convert(BaseViewHolder helper, VideoItem item) {
        ImageView thumbnail = helper.getView(R.id.iv_about_thumbnail);
        PictureLoader.LoaderHolder.instance.showImage(item.thumbnail, thumbnail, 20, 1);
        TextView title = helper.getView(R.id.tv_about_title);
        ImageView channelImg = helper.getView(R.id.iv_channel);
        TextView channelText = helper.getView(R.id.tv_channel);
        TextView downloadNumText = helper.getView(R.id.tv_download_num);
        ImageView playImg = helper.getView(R.id.iv_play);
        TextView timeText = helper.getView(R.id.tv_duration);
        // An empty title skips setText, so a recycled row keeps whatever title it showed before.
        if (!TextUtils.isEmpty(item.title)) {
            title.setText(item.title);
        }
        // Channel data is bound only in the logged-in case, which matches the item_search_about2
        // layout chosen in the constructor.
        if (DownloadConfig.isLogin) {
            ChannelBrief channel = item.channel;
            if (channel != null) {
                if (!TextUtils.isEmpty(channel.channelIcon))
                    PictureLoader.LoaderHolder.instance.showImageWithError(item.channel.channelIcon, channelImg, 0, 1);
                if (!TextUtils.isEmpty(item.channel.channel))
                    channelText.setText(item.channel.channel);
            }
        }
        VideoSource video = item.video;
        if (video != null) {
            int duration = video.duration;
            // A duration of 0 shows an empty label rather than a formatted zero.
            timeText.setText(duration != 0 ? MediaUtils.formatDuration(duration) : "");
            if (!TextUtils.isEmpty(item.video.downloadCnt)) {
                downloadNumText.setText(item.video.downloadCnt);
            } else {
                downloadNumText.setText("");
                // With no download count the play icon is hidden; this method has no line that
                // shows it again.
                playImg.setVisibility(View.INVISIBLE);
            }
        }
    }
}
