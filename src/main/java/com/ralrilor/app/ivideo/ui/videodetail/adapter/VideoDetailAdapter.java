/*
 * Binds video items to the rows of a load-more list shown on video detail and channel detail
 * pages. The login flag in the download config sets the row layout at construction and decides at
 * bind time whether the channel icon and name are filled. Each row's overflow menu offers a
 * download that opens the main activity's download dialog. Tapping a row opens the detail view
 * with the source tag and id set through setSourceInfo. Both actions reach the main activity only
 * when the adapter's context is that activity.
 */
package com.ralrilor.app.ivideo.ui.videodetail.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.data.model.dto.VideoItem;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.videodetail.holder.ViewDetailHolder;

public class VideoDetailAdapter extends BaseQuickAdapter<VideoItem, ViewDetailHolder> implements LoadMoreModule {

    /**
     * now only has 2 type
     * 1:video detail page
     * 2:channel detail page
     */
    public int pageType = -1;

    public String sourceTag;
    public String sourceId;
    public Context context;

    /**
     * Time in milliseconds of the last accepted row tap, shared by all rows to debounce taps.
     */
    public long lastClickTime;

    public VideoDetailAdapter(Context context, int pageType) {
        // The layout is fixed for the life of this adapter by the login flag at construction, so
        // changing the flag later does not switch it.
        super(DownloadConfig.isLogin ? R.layout.item_search_about2 : R.layout.item_search_about);
        this.context = context;
        this.pageType = pageType;
    }

    @Override
    public void convert(ViewDetailHolder helper, VideoItem item) {

        // Rows without a thumbnail URL make no image request.
        if (!TextUtils.isEmpty(item.thumbnail)) {
            loadThumbnail(item.thumbnail, helper.thumbnail, 20, true);
        }

        helper.titleView.setText(item.title);

        // Channel views are filled only when logged in, and the name view is null-checked as well.
        if(DownloadConfig.isLogin && item.channel != null){
            if(!TextUtils.isEmpty(item.channel.channelIcon)) {
                loadThumbnail(item.channel.channelIcon, helper.channelIcon, 0, false);
            }

            if(!TextUtils.isEmpty(item.channel.channel) && helper.channelNameView != null){
                helper.channelNameView.setText(item.channel.channel);
            }
        }
        if(item.video != null) {
            // A zero duration clears the text instead of showing a formatted zero.
            if (item.video.duration != 0) {
                helper.durationView.setText(MediaUtils.formatDuration((long) item.video.duration));
            } else {
                helper.durationView.setText("");
            }
            // With no download count the text is cleared and the torch icon hidden; INVISIBLE
            // keeps its space in the layout.
            if(!TextUtils.isEmpty(item.video.downloadCnt)){
                helper.downloadCountView.setText(item.video.downloadCnt);
            }else {
                helper.downloadCountView.setText("");
                helper.torchIcon.setVisibility(View.INVISIBLE);
            }
        }

        helper.moreButton.setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.search_about, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item1 -> {
                if (item1.getItemId() == R.id.download) {
                    if (pageType == 1) {
                        Analytics.logEvent(getContext(), "video_detail_download_video_item");
                    }
                    VideoInfo videoInfo = Analytics.toVideoInfo(item);
                    if (getContext() instanceof MainActivity2) {
                        ((MainActivity2) getContext()).showDownloadDialog(videoInfo, null, null);
                    }
                }
                // Returning false reports the menu click as not consumed.
                return false;
            });
            popupMenu.show();
        });
        helper.itemLayout.setOnClickListener(view -> {
            long nowTime = System.currentTimeMillis();
            // A tap within 1000 ms of the last accepted one is dropped. For example, taps at 5000
            // and 5800 ms open one detail (5800 − 5000 = 800), while a tap at 6100 ms is accepted
            // (1100 > 1000).
            if(nowTime - lastClickTime > 1000){
                lastClickTime = nowTime;
                // The timestamp is stored before this check, so a tap with no context still starts
                // the 1000 ms window.
                if(context == null){
                    return;
                }
                VideoInfo videoInfo = Analytics.toVideoInfo(item);
                if (getContext() instanceof MainActivity2) {
                    ((MainActivity2) getContext()).showDetailWithKeys(videoInfo, sourceTag, sourceId);
                }
                if (pageType == 1) {
                    Analytics.logEvent(context, "video_detail_click_video_item");
                } else if (pageType == 2) {
                    Analytics.logEvent(context, "channel_detail_click_video_item");
                }
            }
        });




    }

    public void setSourceInfo(String sourceTag, String sourceId) {
        this.sourceTag = sourceTag;
        this.sourceId = sourceId;
    }

    /**
     * Makes no request when there is no context or the hosting activity is already destroyed. The
     * flag picks showImage for video thumbnails (radius 20 here) or showImageWithError for channel
     * icons (radius 0).
     */
    public void loadThumbnail(final String source, final ImageView imageView, final int radius,
                              boolean isViewAboutThumbnail) {
        if (getContext() == null || (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())) {
            return;
        }
        if (isViewAboutThumbnail) {
            PictureLoader.LoaderHolder.instance.showImage(source, imageView, radius, 1);
        } else {
            PictureLoader.LoaderHolder.instance.showImageWithError(source, imageView, radius, 1);
        }
    }
}
