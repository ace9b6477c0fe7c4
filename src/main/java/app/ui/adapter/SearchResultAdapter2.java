/*
 * Lays out video search results in a RecyclerView with one header row at position 0, the VideoItem
 * rows, and one load-more footer at the end, so an item's index is its adapter position minus one.
 * The header row wraps a headerView passed in from outside, which is moved into a single cached
 * DetailRootViewHolder. The footer holder is cached so updateFooterState can switch what it shows.
 * On a GridLayoutManager, header and footer take two spans, and the padding math in
 * onBindViewHolder places items two per row. The layout and the channel views used for each item
 * depend on the static DownloadConfig.isLogin flag, read both when holders are created and when
 * they are bound.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.VideoItem;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.PictureLoader;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;

import java.util.List;

public class SearchResultAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; onCreateViewHolder and the span lookup branch on
     * them.
     */
    private final static int TYPE_FOOT = 2;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_HEADER = 3;
    public Context context;
    public List<VideoItem> items;
    /**
     * The most recently created footer holder, so updateFooterState can reach it; null until the
     * footer row has been created.
     */
    public FooterViewHolder footerHolder;
    /**
     * Created once; later header requests return this same holder, because headerView can be
     * attached to only one parent at a time.
     */
    public DetailRootViewHolder detailHolder;
    public final LayoutInflater inflater;
    /**
     * Pixel size from R.dimen.base12dp, used as the total gap between the two columns and as the
     * top gap between rows.
     */
    public int thumbGap;
    public final View headerView;
    /**
     * Values 1 and 2 select which analytics events a click logs; any other value logs none.
     */
    public int sourceType = -1;
    /**
     * Pixel size from R.dimen.base15dp, added on the outer side of each column.
     */
    public int sideMargin;

    /**
     * Skips the load when context is null or is an Activity that has been destroyed; a
     * non-Activity context always passes this check. A true fade calls showImage and a false one
     * calls showImageWithError on the shared PictureLoader instance, passing the rounding value
     * and the constant 1 unchanged.
     */
    public void loadThumbnail(String thumbnail, ImageView ivThumbnail, int roundConner, boolean fade) {
        if(context != null && (!(context instanceof Activity) || !((Activity)context).isDestroyed())) {
            if(fade) {
                PictureLoader.LoaderHolder
                    .INSTANCE
                    .showImage(
                        thumbnail,
                        ivThumbnail,
                        roundConner,
                        1);
            } else {
                PictureLoader.LoaderHolder
                    .INSTANCE
                    .showImageWithError(
                        thumbnail,
                        ivThumbnail,
                        roundConner,
                        1);
            }
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only item rows are bound here; header and footer holders take no per-position data.
        if(holder instanceof ItemViewHolder) {
            // Position 0 is the header, so adapter position 3 maps to items index 2.
            final int realPos = position - 1;
            if(items != null && realPos < items.size() && items.get(realPos) != null) {
                final VideoItem item = items.get(realPos);
                int left1 = 0;
                int right1 = 0;
                // Even indexes are the left column and odd ones the right. With thumbGap 36 and
                // sideMargin 45, an even item gets left 45 and right 36 - 18 = 18, and an odd item
                // gets left 18 and right 36 - 36 + 45 = 45, so the inner gap totals 36. With a gap
                // of 33, integer division gives 17 and 16, still 33 in total.
                if(realPos % 2 == 0) {
                    left1 = sideMargin;
                    right1 = thumbGap - thumbGap * (realPos % 2 + 1) / 2;
                } else {
                    left1 = thumbGap * (realPos % 2) / 2;
                    right1 = thumbGap - thumbGap * (realPos % 2 + 1) / 2 + sideMargin;
                }
                int top1 = 0;
                // Indexes 0 and 1 form the first row and get no top gap; every later row gets
                // thumbGap above it.
                if(realPos >= 2) {
                    top1 = thumbGap;
                }
                holder.itemView.setPadding(left1, top1, right1, 0);
                // An empty thumbnail skips the load and leaves the ImageView as it was.
                if(!TextUtils.isEmpty(item.thumbnail)) {
                    loadThumbnail(item.thumbnail, ((ItemViewHolder)holder).thumbnail, 20, true);
                }
                final ItemViewHolder _ItemViewHolder = ((ItemViewHolder)holder);
                _ItemViewHolder.titleView.setText(item.title);
                // Channel views are looked up only in the login layout, so they are touched only
                // while isLogin is true.
                if(DownloadConfig.isLogin) {
                    if (item.channel != null) {
                        if (!TextUtils.isEmpty(item.channel.channelIcon)) {
                            loadThumbnail(item.channel.channelIcon, _ItemViewHolder.channelIcon, 0, false);
                        }
                        if (!TextUtils.isEmpty(item.channel.channel)) {
                            _ItemViewHolder.channelName.setText(item.channel.channel);
                        }
                    }
                }
                if(item.video != null) {
                    // A zero duration, like an empty download count below, sets empty text so a
                    // recycled row does not show values from the entry it held before.
                    if(item.video.duration != 0) {
                        _ItemViewHolder.durationView.setText(MediaUtils.formatDuration((long) item.video.duration));
                    } else {
                        _ItemViewHolder.durationView.setText("");
                    }
                    if(!TextUtils.isEmpty(item.video.downloadCnt)) {
                        _ItemViewHolder.downloadCountView.setText(item.video.downloadCnt);
                    } else {
                        _ItemViewHolder.downloadCountView.setText("");
                        // the torch icon is only bound for the login layout
                        if (_ItemViewHolder.torchIcon != null) {
                            _ItemViewHolder.torchIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Each tap builds a new PopupMenu from R.menu.search_about, anchored on the tapped
                // button.
                _ItemViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.getMenuInflater().inflate(R.menu.search_about, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Only the download entry does anything, and only when the
                                // adapter's context is a SearchActivity; with sourceType 1 an
                                // analytics event is logged first.
                                if (menuItem.getItemId() == R.id.download){
                                    if(context instanceof SearchActivity) {
                                        if(sourceType == 1) {
                                            Analytics.logEvent(context, "video_detail_download_video_item");
                                        }
                                        // Copies the item into a VideoInfo. Channel, video and
                                        // channelInfo fields stay unset when those parts of the
                                        // item are null, and the numeric duration is stored as its
                                        // decimal string.
                                        VideoInfo videoInfo = new VideoInfo();
                                        videoInfo.title = item.title;
                                        videoInfo.thumbnail = item.thumbnail;
                                        videoInfo.description = item.description;
                                        videoInfo.pubDate = item.pubDate;
                                        if(item.channel != null) {
                                            videoInfo.channel = item.channel.channel;
                                            videoInfo.channelIcon = item.channel.channelIcon;
                                        }
                                        if(item.video != null) {
                                            videoInfo.pageUrl = item.video.url;
                                            videoInfo.duration = String.valueOf(item.video.duration);
                                            videoInfo.downloadCnt = item.video.downloadCnt;
                                            videoInfo.masterId = item.video.id;
                                        }
                                        if(item.channelInfo != null) {
                                            videoInfo.channelId = item.channelInfo.channelId;
                                        }
                                        ((SearchActivity)context).formats = null;
                                        ((SearchActivity)context).secondaryFormats = null;
                                        ((SearchActivity)context).handleDownloadClick(videoInfo);
                                    }
                                }
                                // Returning false tells PopupMenu the click was not consumed.
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long currentTime = System.currentTimeMillis();
                        // The debounce is shared by all rows through lastClickTime: a tap at 5000
                        // ms is accepted, one at 5800 ms on any row is ignored, and one at 6100 ms
                        // is accepted.
                        if(currentTime - lastClickTime > 1000) {
                            lastClickTime = System.currentTimeMillis();
                            // lastClickTime is already updated, so a tap with a null context still
                            // starts the one-second window.
                            if (context == null){
                                return;
                            }
                            final VideoInfo info = new VideoInfo();
                            info.title = item.title;
                            info.thumbnail = item.thumbnail;
                            info.description = item.description;
                            info.pubDate = item.pubDate;
                            if(item.channel != null) {
                                info.channel = item.channel.channel;
                                info.channelIcon = item.channel.channelIcon;
                            }
                            if(item.video != null) {
                                info.pageUrl = item.video.url;
                                info.duration = String.valueOf(item.video.duration);
                                info.downloadCnt = item.video.downloadCnt;
                                info.masterId = item.video.id;
                            }
                            if(item.channelInfo != null) {
                                info.channelId = item.channelInfo.channelId;
                            }
                            // For MainActivity the info goes into the static
                            // DownloadConfig.currentVideo before resetDetail is called; any other
                            // context gets no navigation but still reaches the analytics step.
                            if(context instanceof SearchActivity) {
                                ((SearchActivity) context).openVideoDetail(info);
                            } else if (context instanceof MainActivity) {
                                DownloadConfig.currentVideo = info;
                                ((MainActivity) context).resetDetail();
                            }
                            if (sourceType == 1) {
                                Analytics.logEvent(context, "video_detail_click_video_item");
                            } else if (sourceType == 2) {
                                Analytics.logEvent(context, "channel_detail_click_video_item");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Time of the last accepted row tap in milliseconds; starting at 0 lets the first tap pass the
     * debounce.
     */
    public long lastClickTime = 0;

    public SearchResultAdapter2(Context context, int sourceType,View headerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;
        this.headerView = headerView;
        // getDimension returns pixels as a float; the cast drops the fraction.
        thumbGap = (int) this.context.getResources().getDimension(R.dimen.base12dp);
        sideMargin = (int) this.context.getResources().getDimension(R.dimen.base15dp);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            // The item layout is chosen by isLogin when the holder is created, and ItemViewHolder
            // looks up the channel and torch views under the same flag.
            case TYPE_ITEM: {
                if(!DownloadConfig.isLogin) {
                    view = inflater.inflate(R.layout.item_search_about, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_search_about2, parent, false);
                }
                return new ItemViewHolder(view);
            }
            case TYPE_FOOT:
                view = inflater.inflate(R.layout.foot_load_more_item, parent, false);
                // Each new footer replaces the cached footerHolder, so updateFooterState targets
                // the one created last.
                footerHolder = new FooterViewHolder(view);
                return footerHolder;
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.item_detail_root, parent, false);
                if(detailHolder == null) {
                    detailHolder = new DetailRootViewHolder(view);
                    if(headerView != null) {
                        // A view can have only one parent, so headerView's current container is
                        // emptied before headerView is added to the header row.
                        ViewGroup playerContainer = (ViewGroup) headerView.getParent();
                        if(playerContainer != null) {
                            playerContainer.removeAllViews();
                        }
                        detailHolder.rootLayout.addView(headerView);
                    }
                }
                return detailHolder;
        }
        return null;
    }

    /**
     * Does nothing until a footer holder exists; FooterViewHolder.setState maps the state values.
     */
    public void updateFooterState(int state) {
        if(footerHolder != null) {
            footerHolder.setState(state);
        }
    }

    @Override
    public int getItemCount() {
        // One row per item plus header and footer; with items null only the header row is counted.
        return items == null ? 1 : items.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a count of 1, position 0 is the header and not the
        // footer.
        if(position == 0) {
            return TYPE_HEADER;
        }
        if(position == getItemCount() - 1) {
            return TYPE_FOOT;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Header and footer span two columns and items one, which fits the two-column padding
            // in onBindViewHolder when the grid has a span count of 2.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == TYPE_FOOT || type == TYPE_HEADER) {
                        return 2;
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView channelIcon;
        public TextView channelName;
        public TextView titleView;
        public TextView downloadCountView;
        public TextView durationView;
        public ImageView moreButton;
        public ImageView torchIcon;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // All views are looked up inside the R.id.gird_item child, not directly on the root
            // item view.
            View item = itemView.findViewById(R.id.gird_item);
            thumbnail = item.findViewById(R.id.iv_about_thumbnail);
            moreButton = item.findViewById(R.id.iv_search_more);
            // Outside the login layout these three stay null, which is why binding checks isLogin
            // or null before using them.
            if(DownloadConfig.isLogin) {
                channelIcon = item.findViewById(R.id.iv_channel);
                channelName = item.findViewById(R.id.tv_channel);
                torchIcon = item.findViewById(R.id.iv_torch);
            }
            titleView = item.findViewById(R.id.tv_about_title);
            downloadCountView = item.findViewById(R.id.tv_download_num);
            durationView = item.findViewById(R.id.tv_duration);
        }
    }

    public class DetailRootViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rootLayout;
        public DetailRootViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout footerLayout;
        public final LinearLayout endLayout;
        public final ProgressBar progressBar;
        public final LinearLayout noNetworkLayout;

        public FooterViewHolder(View view) {
            super(view);
            footerLayout = (RelativeLayout) view.findViewById(R.id.foot_ll);
            endLayout = (LinearLayout) view.findViewById(R.id.ll_the_end);
            progressBar = (ProgressBar) view.findViewById(R.id.pgb);
            noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        }

        /**
         * State 1 shows only the progress bar, 2 only the end layout, 4 only the no-network
         * layout, 3 hides the whole footer layout, and any other value changes nothing.
         */
        public final void setState(int state) {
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
            }
        }
    }
}
