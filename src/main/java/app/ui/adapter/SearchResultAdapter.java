/*
 * Shows video search results in a RecyclerView, followed by one load-more footer row, and turns
 * taps into navigation or downloads in the hosting activity. Each VideoItem row is bound from its
 * thumbnail, title, duration and download count, plus channel data when DownloadConfig.isLogin is
 * set. The footer's appearance is set from outside through updateFooter. A row tap and the menu's
 * download entry each copy the item into a new VideoInfo and hand it to SearchActivity or
 * MainActivity, chosen by the runtime type of the context, while sourceType only decides which
 * Analytics events are logged.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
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
import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read directly on every count and bind; a null or empty list yields no rows at all, not even
     * the footer.
     */
    public List<VideoItem> items;
    public Context context;

    public final LayoutInflater inflater;

    public int sourceType = -1; //1 为视频详情页，2 为频道详情页

    /**
     * Time in milliseconds of the last accepted row tap. It is shared by all rows, so a tap on any
     * row blocks taps on every row for the next second.
     */
    public long lastClickTime;

    /**
     * Points at the most recently created footer holder; updateFooter has no effect until the
     * footer row has been created at least once.
     */
    public FooterViewHolder footerHolder;

    public SearchResultAdapter(Context context, int sourceType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;
    }

    public void updateFooter(int flag) {
        if (null != footerHolder) {
            FooterViewHolder.applyFooterState(footerHolder, flag);
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row only when there are items: 10 items give 11 rows with the footer
        // at position 10, while 0 items give 0 rows.
        return (null == items || items.size() == 0) ? 0 : (items.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the last position as the footer, and type 1 marks every video row.
        return position == (getItemCount() - 1) ? 2 : 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid, the footer gets span size 2 and each video row gets 1, so with two columns
        // the footer fills a whole row under the results. Other layout managers are left
        // unchanged.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (SearchResultAdapter.this.getItemViewType(position) == 1)
                        return 1;
                    else if (SearchResultAdapter.this.getItemViewType(position) == 2)
                        return 2;
                    return 1;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = null;
                // The layout is chosen from DownloadConfig.isLogin at the moment the holder is
                // created, which is also when ItemViewHolder decides whether to look up the
                // channel views.
                if (!DownloadConfig.isLogin) {
                    view = inflater.inflate(R.layout.item_search_about, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_search_about2, parent, false);
                }
                holder = new ItemViewHolder(view);
                break;

            case 2:
                View view1 = inflater.inflate(R.layout.foot_load_more_item, parent, false);
                // Each new footer holder replaces the stored one, so updateFooter always acts on
                // the latest footer.
                footerHolder = new FooterViewHolder(view1);
                holder = footerHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's position equals items.size(), so this check also returns early for the
        // footer row, whose content changes only through updateFooter.
        if (null == items || position >= items.size() || items.get(position) == null)
            return;
        final VideoItem item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            if (!TextUtils.isEmpty(item.thumbnail)) {
                // Result thumbnails use the transforming loader with placeholder argument 20,
                // while the channel icon below uses the error-handling variant with 0.
                loadThumbnail(item.thumbnail, ((ItemViewHolder) holder).thumbnail, 20, true);
            }

            ((ItemViewHolder) holder).titleView.setText(item.title);
            // The channel icon and name are set only when logged in, matching the views
            // ItemViewHolder looks up in that state.
            if (DownloadConfig.isLogin) {
                if (item.channel != null) {
                    if (!TextUtils.isEmpty(item.channel.channelIcon)) {
                        loadThumbnail(item.channel.channelIcon, ((ItemViewHolder)holder).channelIcon, 0, false);
                    }
                    if (!TextUtils.isEmpty(item.channel.channel)) {
                        ((ItemViewHolder) holder).channelName.setText(item.channel.channel);
                    }
                }
            }
            if (item.video != null) {
                // A zero duration is shown as empty text rather than as a formatted zero.
                if (item.video.duration != 0) {
                    ((ItemViewHolder) holder).durationView.setText(MediaUtils.formatDuration(item.video.duration));
                } else {
                    ((ItemViewHolder) holder).durationView.setText("");
                }


                // Bound only when logged in does torchIcon exist; without login it is null, so the
                // visibility call is skipped then. It is also never
                // set back to visible on rebinding.
                if (!TextUtils.isEmpty(item.video.downloadCnt)) {
                    ((ItemViewHolder) holder).downloadCountView.setText(item.video.downloadCnt);
                } else {
                    ((ItemViewHolder) holder).downloadCountView.setText("");
                    if (((ItemViewHolder) holder).torchIcon != null)
                        ((ItemViewHolder) holder).torchIcon.setVisibility(View.INVISIBLE);
                }
            }

            ((ItemViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new PopupMenu anchored to the tapped button is built on each tap, with its
                    // entries taken from R.menu.search_about.
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.search_about, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.download:
                                    // Only sourceType 1 logs an event here; the download goes
                                    // ahead for every source.
                                    if (sourceType == 1)
                                        Analytics.logEvent(context, "video_detail_download_video_item");
                                    // The VideoInfo is filled the same way as in the row tap
                                    // below. Fields whose source object is null stay unset, and
                                    // duration becomes the decimal text of the number, so 125
                                    // becomes "125".
                                    VideoInfo info = new VideoInfo();
                                    info.title = item.title;
                                    info.thumbnail = item.thumbnail;
                                    info.description = item.description;
                                    info.pubDate = item.pubDate;
                                    if (item.channel != null) {
                                        info.channel = item.channel.channel;
                                        info.channelIcon = item.channel.channelIcon;
                                    }
                                    if (item.video != null) {
                                        info.pageUrl = item.video.url;
                                        info.duration = item.video.duration + "";
                                        info.downloadCnt = item.video.downloadCnt;
                                        info.masterId = item.video.id;
                                    }
                                    if (item.channelInfo != null) {
                                        info.channelId = item.channelInfo.channelId;
                                    }
                                    // In SearchActivity, formats and secondaryFormats are cleared
                                    // before handleDownloadClick. In MainActivity the request goes
                                    // through requestStoragePermission instead, and any other
                                    // context does nothing.
                                    if (context instanceof SearchActivity) {
                                        ((SearchActivity)context).formats = null;
                                        ((SearchActivity)context).secondaryFormats = null;
                                        ((SearchActivity)context).handleDownloadClick(info);
                                    } else if (context instanceof MainActivity) {
                                        ((MainActivity) context).requestStoragePermission(info);
                                    }
                                    break;
                            }
                            // Returning false reports the menu click as not consumed.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    long curTime = System.currentTimeMillis();
                    // Taps within 1000 ms of the last accepted tap are ignored: after a tap
                    // accepted at t=0, a tap at t=600 is dropped and one at t=1200 is accepted.
                    // lastClickTime is updated before the null-context check, so even a tap that
                    // returns early starts a new window.
                    if (curTime - lastClickTime > 1000) {
                        lastClickTime = System.currentTimeMillis();
                        if (context == null)
                            return;
                        VideoInfo info = new VideoInfo();
                        info.title = item.title;
                        info.thumbnail = item.thumbnail;
                        info.description = item.description;
                        info.pubDate = item.pubDate;
                        if (item.channel != null) {
                            info.channel = item.channel.channel;
                            info.channelIcon = item.channel.channelIcon;
                        }
                        if (item.video != null) {
                            info.pageUrl = item.video.url;
                            info.duration = item.video.duration + "";
                            info.downloadCnt = item.video.downloadCnt;
                            info.masterId = item.video.id;
                        }
                        if (item.channelInfo != null) {
                            info.channelId = item.channelInfo.channelId;
                        }
                        if (context instanceof SearchActivity) {
                            ((SearchActivity) context).showDetailWithoutReset(info);
                        } else if (context instanceof MainActivity) {
                            // In MainActivity the info is stored in DownloadConfig.currentVideo,
                            // the first SearchFragment found gets onBackPressed, and only after
                            // that is the video detail shown.
                            DownloadConfig.currentVideo = info;
                            List<Fragment> list = ((MainActivity) context).getSupportFragmentManager().getFragments();
                            SearchFragment mSearchFragment = null;
                            for (Fragment fragment : list) {
                                if (fragment instanceof SearchFragment) {
                                    mSearchFragment = (SearchFragment) fragment;
                                    break;
                                }
                            }
                            if (mSearchFragment != null)
                                mSearchFragment.onBackPressed();
                            ((MainActivity) context).showVideoDetail(info,true);

                        }
                        // The analytics event is chosen by sourceType after navigation has been
                        // started; -1 and any other value log nothing.
                        switch (sourceType) {
                            case 1:
                                Analytics.logEvent(context, "video_detail_click_video_item");
                                break;
                            case 2:
                                Analytics.logEvent(context, "channel_detail_click_video_item");
                                break;
                            default:
                                break;

                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the context is null or is a destroyed Activity. When transform is true it
     * uses PictureLoader's showImage, otherwise showImageWithError, and both receive placeHolderId
     * and the same final argument.
     */
    public void loadThumbnail(String url, ImageView imageView, int placeHolderId, boolean transform) {
        if (this.context != null && (!(this.context instanceof Activity) || !((Activity) this.context).isDestroyed())) {
            if (transform)
                PictureLoader.LoaderHolder.instance.showImage(url, imageView, placeHolderId, 1);
            else
                PictureLoader.LoaderHolder.instance.showImageWithError(url, imageView, placeHolderId, 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView moreButton;
        public TextView titleView, downloadCountView;
        public ImageView torchIcon;
        public ImageView channelIcon;
        public TextView channelName, durationView;

        public ItemViewHolder(View v) {
            super(v);
            // All views are looked up inside the gird_item child, not the row root. channelIcon,
            // channelName and torchIcon are looked up only when logged in, so otherwise they stay
            // null.
            View grid = v.findViewById(R.id.gird_item);
            thumbnail = grid.findViewById(R.id.iv_about_thumbnail);
            moreButton = grid.findViewById(R.id.iv_search_more);
            if (DownloadConfig.isLogin) {
                channelIcon = grid.findViewById(R.id.iv_channel);
                channelName = grid.findViewById(R.id.tv_channel);
                torchIcon = grid.findViewById(R.id.iv_torch);
            }
            titleView = grid.findViewById(R.id.tv_about_title);
            downloadCountView = grid.findViewById(R.id.tv_download_num);
            durationView = grid.findViewById(R.id.tv_duration);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout rootLayout;
        public final LinearLayout theEndLayout;
        public final ProgressBar progressBar;
        public final LinearLayout noNetworkLayout;

        public FooterViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.foot_ll);
            theEndLayout = (LinearLayout) view.findViewById(R.id.ll_the_end);
            progressBar = (ProgressBar) view.findViewById(R.id.pgb);
            noNetworkLayout = (LinearLayout) view.findViewById(R.id.ll_no_network);
        }

        /**
         * Used by updateFooter; it only forwards the flag to the holder's setFooterState.
         */
        public static void applyFooterState(FooterViewHolder holder, int flag) {
            holder.setFooterState(flag);
        }

        // 1 加载中，2 已到底，3 隐藏，4 无网络
        public final void setFooterState(int flag) {
            // Flags 1, 2 and 4 each show exactly one of the progress bar, the end message and the
            // no-network message and hide the other two. Flag 3 hides the whole footer root, and
            // any other value changes nothing.
            switch (flag) {
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    theEndLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    progressBar.setVisibility(View.GONE);
                    theEndLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    rootLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    progressBar.setVisibility(View.GONE);
                    theEndLayout.setVisibility(View.GONE);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
    }
}
