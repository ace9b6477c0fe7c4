/*
 * Drives a RecyclerView feed of VideoItem entries followed by one load-more footer row.
 * getItemViewType sends the last position to the footer (2), "channel" items to master cards (3)
 * and everything else to video cards (1), and onCreateViewHolder inflates the matching layout.
 * items stays null until setItems or prependItems creates it, and addItems does nothing before
 * that. Video cards offer a popup whose download entry opens the download dialog on MainActivity2
 * and logs an analytics event. Row clicks are throttled to one per second and forwarded to the
 * listener. footerHolder keeps the last footer created, so setFooterState can switch it between
 * loading, end, hidden and no-network.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    public String sourceFrom;
    public String sourceExtra;

    /**
     * A single timestamp for the whole adapter, so the one-second throttle spans all rows, not
     * each row on its own.
     */
    public long lastClickTime;

    /**
     * Null until setItems or prependItems; while null getItemCount is 0, so even the footer is not
     * shown.
     */
    public List<VideoItem> items;

    public final LayoutInflater inflater;

    public OnItemClickListener itemClickListener;
    /**
     * Set when a footer view holder is created; before that setFooterState does nothing.
     */
    public FooterViewHolder footerHolder;

    public RecommendAdapter(Context context, Fragment fragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Expects the codes FooterViewHolder.setState understands: 1 to 4.
     */
    public void setFooterState(int footerState) {
        if (footerHolder != null) {
            footerHolder.setStateOf(footerHolder, footerState);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Ignored while items is null, so setItems or prependItems must run first. For example, with
     * 10 items and 5 new ones, rows 10 to 14 are reported as inserted and the footer moves to 15.
     */
    public void addItems(List<VideoItem> dataItems) {
        if (items == null || dataItems == null) {
            return;
        }
        int start = items.size();
        items.addAll(dataItems);
        notifyItemRangeInserted(start, dataItems.size());
    }

    public void setItems(List<VideoItem> dataItems) {
        // A null or empty list is ignored and keeps the current rows, so this cannot be used to
        // clear the feed.
        if (dataItems == null || dataItems.size() == 0) {
            return;
        }
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        items.addAll(dataItems);
        notifyDataSetChanged();
    }

    public void prependItems(List<VideoItem> list) {
        if (list == null || list.size() == 0) return;
        if (items == null) {
            items = new ArrayList<>();
        }
        // New entries go in at the front, which shifts every position; hence a full refresh
        // instead of a range insert.
        items.addAll(0, list);
        notifyDataSetChanged();
        // The toast formats the number of new entries into the update message, for example 5.
        ToastUtils.showShort(String.format(context.getResources().getString(R.string.update_message_str), list.size()));
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, present whenever items exists, even when it is empty.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so items.get is never called with an index equal to
        // items.size().
        if (position + 1 == getItemCount()) {
            return 2;
        }
        // A null entry falls back to the video layout; onBindViewHolder then skips it.
        if (items == null || items.get(position) == null) {
            return 1;
        }
        VideoItem videoItem = items.get(position);
        if ("video".equals(videoItem.kind)) {
            return 1;
        } else if ("channel".equals(videoItem.kind)) {
            return 3;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                // The login flag picks the layout when a holder is created, and VideoViewHolder
                // checks the same flag to find the channel views, so the two must agree.
                if (DownloadConfig.isLogin) {
                    holder = new VideoViewHolder(inflater.inflate(R.layout.item_recommend_list2, parent, false));
                } else {
                    holder = new VideoViewHolder(inflater.inflate(R.layout.item_recommend_list, parent, false));
                }
                break;
            case 2:
                View footerView = inflater.inflate(R.layout.foot_load_more_item, parent, false);
                footerHolder = new FooterViewHolder(footerView);
                holder = footerHolder;
                break;
            case 3:
                View masterView = inflater.inflate(R.layout.item_master, parent, false);
                holder = new MasterViewHolder(masterView);
                break;
            default:
                // getItemViewType only returns 1, 2 or 3, so this branch is not reached.
                holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's position equals items.size(), so it returns here; the footer's look is
        // driven only by setFooterState.
        if (items == null || position >= items.size() || items.get(position) == null) return;
        VideoItem item = items.get(position);
        if (holder instanceof VideoViewHolder) {
            // The spacer is shown only above the first row when hosted by MainActivity2, and it is
            // reset for every other row because holders are recycled.
            if (context instanceof MainActivity2 && position == 0) {
                ((VideoViewHolder) holder).blankView.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder) holder).blankView.setVisibility(View.GONE);
            }
            // Thumbnails get an 8dp corner radius (converted to px) and an error image; an empty
            // URL skips loading, leaving the recycled image.
            if (!TextUtils.isEmpty(item.thumbnail)) {
                loadImage(item.thumbnail, ((VideoViewHolder) holder).thumbnailView, SizeUtils.dp2px(8.0F), true);
            }
            if (((VideoViewHolder) holder).titleView != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    ((VideoViewHolder) holder).titleView.setText(item.title);
                }
            }
            // The channel views are looked up only when logged in, so the icon and name are bound
            // only in that case.
            if (DownloadConfig.isLogin && item.channel != null) {
                if (!TextUtils.isEmpty(item.channel.channelIcon)) {
                    loadImage(item.channel.channelIcon, ((VideoViewHolder) holder).channelIcon, 0, false);
                }
                if (!TextUtils.isEmpty(item.channel.channel)) {
                    if (((VideoViewHolder) holder).channelNameView != null) {
                        ((VideoViewHolder) holder).channelNameView.setText(item.channel.channel);
                    }
                }
            }

            if (item.video != null) {
                // A zero duration clears the text so a recycled row does not show the previous
                // video's length.
                if (item.video.duration != 0) {
                    if (((VideoViewHolder) holder).durationView != null) {
                        ((VideoViewHolder) holder).durationView.setText(MediaUtils.formatDuration((long) item.video.duration));
                    }
                } else {
                    if (((VideoViewHolder) holder).durationView != null) {
                        ((VideoViewHolder) holder).durationView.setText("");
                    }
                }
                if (!TextUtils.isEmpty(item.video.downloadCnt)
                        && ((VideoViewHolder) holder).downloadCountView != null) {
                    ((VideoViewHolder) holder).downloadCountView.setText(item.video.downloadCnt);
                } else {
                    if (((VideoViewHolder) holder).downloadCountView != null) {
                        ((VideoViewHolder) holder).downloadCountView.setText("");
                    }
                    // the play icon only exists in the channel layout
                    if (((VideoViewHolder) holder).playIcon != null) {
                        ((VideoViewHolder) holder).playIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            ((VideoViewHolder) holder).downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a fresh popup anchored on the pressed download button.
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.search_about, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.download) {
                                // The download dialog opens only inside MainActivity2, but the
                                // analytics event below is logged from any host.
                                VideoInfo videoInfo = Analytics.toVideoInfo(item);
                                if (context instanceof MainActivity2) {
                                    ((MainActivity2) context)
                                            .showDownloadDialog(videoInfo, null, null);
                                }
                                Bundle params = new Bundle();
                                params.putString("uid", item.uid);
                                String title = item.title;
                                // Titles of 100 characters or more are cut to their first 95
                                // characters; a 99-character title is kept whole.
                                if (title != null && title.length() >= 100) {
                                    title = title.substring(0, 95);
                                }
                                params.putString("title", title);
                                if (item.channel != null) {
                                    params.putString("source", item.channel.channel);
                                }
                                // The event name tells the home list apart from search results by
                                // the hosting context.
                                Analytics.logEvent(context, context instanceof MainActivity2 ? "home_list_download_video" : "search_result_download_video", params);
                            }
                            // Returning false for every item leaves the click unconsumed.
                            return false;
                        }
                    });
                    popup.show();
                }
            });

        } else if (holder instanceof MasterViewHolder) {
            if (item.channelInfo != null) {
                if (!TextUtils.isEmpty(item.channelInfo.subscriberCount)) {
                    // subscriberCount must be a plain integer string for Long.parseLong; "1234567"
                    // becomes "1,234,567" before being placed in the localized text.
                    DecimalFormat format = new DecimalFormat("#,###");
                    String subCount = format.format(Long.parseLong(item.channelInfo.subscriberCount));
                    subCount = String.format(context.getResources().getString(R.string.master_sub_count), subCount);
                    if (((MasterViewHolder) holder).subView != null) {
                        if (!TextUtils.isEmpty(subCount)) {
                            ((MasterViewHolder) holder).subView.setText(subCount);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(item.thumbnail)) {
                String channelIcon = item.thumbnail;
                ImageView target = ((MasterViewHolder) holder).logoView;
                // Glide.with throws for an Activity that is already destroyed, so loading is
                // skipped then.
                if (context != null
                        && (!(context instanceof Activity)
                        || !((Activity) context).isDestroyed())) {
                    // The logo is decoded as a bitmap and circle-cropped, with the same
                    // placeholder shown while loading and on failure.
                    Glide.with(context).asBitmap().load(channelIcon)
                            .placeholder(R.drawable.icon_photo_placeholder)
                            .error(R.drawable.icon_photo_placeholder)
                            .apply(new RequestOptions().transform(new CircleCrop()))
                            .into(target);
                }
            }
            if (((MasterViewHolder) holder).nameView != null) {
                if (!TextUtils.isEmpty(item.title)) {
                    ((MasterViewHolder) holder).nameView.setText(item.title);
                }
            }
        }

        // position and item are captured at bind time; the notify calls in this adapter trigger a
        // rebind, which refreshes them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted click, on any row, are dropped.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position, item);
                    }
                    if (holder instanceof VideoViewHolder) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.title = item.title;
                        videoInfo.thumbnail = item.thumbnail;
                        videoInfo.description = item.description;
                        videoInfo.pubDate = item.pubDate;
                        if (item.channel != null) {
                            videoInfo.channel = item.channel.channel;
                            videoInfo.channelIcon = item.channel.channelIcon;
                        }
                        if (item.video != null) {
                            videoInfo.pageUrl = item.video.url;
                            // Duration is stored in its string form, built by concatenation.
                            videoInfo.duration = item.video.duration + "";
                            videoInfo.downloadCnt = item.video.downloadCnt;
                            videoInfo.masterId = item.video.id;
                        }
                        if (item.channelInfo != null) {
                            videoInfo.channelId = item.channelInfo.channelId;
                        }
                    } else if (holder instanceof MasterViewHolder){
                    }
                }
            }
        });
    }

    /**
     * Skips loading when there is no context or the Activity is destroyed. needError chooses the
     * PictureLoader call that also sets an error image. radius is in pixels, and callers pass 0
     * for uncropped channel icons.
     */
    public final void loadImage(String path, ImageView target, int radius, boolean needError) {

        if (context == null
                || context instanceof Activity
                && ((Activity) context).isDestroyed()) {
            return;
        }

        if (needError) {
            PictureLoader.LoaderHolder.instance.showImageWithError(path, target, radius, 1);
        } else {
            PictureLoader.LoaderHolder.instance.showImage(path, target, radius, 1);
        }


    }

    /**
     * Receives the clicked row's view, its bind-time position and its VideoItem.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, VideoItem item);
    }

    /**
     * Holds the video row views; the channel icon, channel name and play icon stay null unless
     * logged in, which is why binding null-checks them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView;

        public TextView titleView;
        public TextView channelNameView;
        public ImageView channelIcon;

        public ImageView playIcon;
        public TextView durationView;

        public TextView downloadCountView;
        public View blankView;
        public FrameLayout downloadButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_recommend_thumbnail);
            titleView = itemView.findViewById(R.id.tv_recommend_title);
            blankView = itemView.findViewById(R.id.view_blank);
            if (DownloadConfig.isLogin) {
                channelIcon = itemView.findViewById(R.id.iv_channel);
                channelNameView = itemView.findViewById(R.id.tv_channel);
                playIcon = itemView.findViewById(R.id.iv_play);
            }
            downloadCountView = itemView.findViewById(R.id.tv_download_num);
            downloadButton = itemView.findViewById(R.id.iv_recommend_download);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    public class MasterViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logoView;
        public final TextView nameView;
        public final TextView subView;

        public MasterViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_master_logo);
            ImageView iv_master_right = itemView.findViewById(R.id.iv_master_right);
            nameView = itemView.findViewById(R.id.tv_master_name);
            subView = itemView.findViewById(R.id.tv_master_sub);
        }
    }

    /**
     * Wraps the load-more row: a progress bar, an end-of-list block and a no-network block inside
     * footerLayout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout footerLayout;

        public final LinearLayout endLayout;
        public final ProgressBar progressBar;

        public final LinearLayout noNetworkLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = itemView.findViewById(R.id.foot_ll);
            endLayout = itemView.findViewById(R.id.ll_the_end);
            progressBar = itemView.findViewById(R.id.pgb);
            noNetworkLayout = itemView.findViewById(R.id.ll_no_network);
        }

        /**
         * Delegates to the given holder, which setFooterState passes as the footer itself.
         */
        public void setStateOf(FooterViewHolder holder, int state) {
            holder.setState(state);
        }

        public final void setState(int state) {
            // 1 shows progress, 2 shows the end block, 4 shows the no-network block, and 3 hides
            // the whole footer; only state 3 changes footerLayout, and unknown codes change
            // nothing.
            switch (state) {
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.GONE);

                    noNetworkLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);

                    noNetworkLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    footerLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    progressBar.setVisibility(View.GONE);
                    endLayout.setVisibility(View.GONE);

                    noNetworkLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
