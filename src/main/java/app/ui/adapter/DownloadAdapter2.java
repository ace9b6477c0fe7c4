/*
 * RecyclerView adapter for the download list: each row binds one VideoInfo, shows its progress,
 * size, speed or state, and wires its start and menu buttons. Rows are tracked in holdersById by
 * video id, and each holder's progress bar carries that id as a tag, so events can find a row and
 * ignore it once it is recycled to another video. EventBus events on the main thread update single
 * rows or, on completion, drop the item and start the next waiting one. pauseOrResumeAll and
 * startNextPending write state to VideoRepository and Analytics, with concurrency capped by
 * hasFreeSlot.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.DownloadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import android.graphics.Bitmap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.cache.event.VideoSelection;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;

public class DownloadAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    /**
     * Null until the first setItems or clearItems; startNextPending and onEvent read it without a
     * null check, so they expect a list to have been set.
     */
    public List<VideoInfo> items;
    /**
     * Maps a video id to the holder most recently bound to it; an entry can outlive that binding,
     * which is why lookups also compare the progress bar tag.
     */
    public HashMap<Long, DownloadItemHolder> holdersById = new HashMap<>();
    public final Context context;

    public DownloadAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the existing list object when there is one, so items is never null after this call.
     */
    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An empty list or a position past the end is ignored.
        if (items != null && !items.isEmpty() && position < items.size()) {
            VideoInfo info = items.get(position);
            Analytics.deleteTask(info);
            holdersById.remove(info.id);
            items.remove(info);
            notifyItemRemoved(position);
            // Later rows rebind so their position-based listeners match the new indexes; e.g. with
            // 5 items, removing position 2 leaves 4 and refreshes positions 2 and 3. Removing the
            // last row needs no range update.
            if (position != items.size()) {
                notifyItemRangeChanged(position, items.size() - position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download, parent, false);
        return new DownloadItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the list or a null entry leaves the recycled row showing its previous
        // content.
        if (items == null || position >= items.size() || items.get(position) == null) {
            return;
        }
        DownloadItemHolder downloadHolder = (DownloadItemHolder) holder;
        // Only the first row shows the divider.
        downloadHolder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        DownloadAdapter2 adapter = downloadHolder.adapter();
        if (adapter.context == null) {
            return;
        }
        downloadHolder.info = adapter.items.get(position);
        // The tag and map entry are written before any async work, so later events see this holder
        // as owning this video id.
        downloadHolder.progressBar.setTag(downloadHolder.info.id);
        adapter.holdersById.put(downloadHolder.info.id, downloadHolder);
        // No Glide request is made for an empty thumbnail, so the view keeps whatever image it
        // had.
        if (!TextUtils.isEmpty(downloadHolder.info.thumbnail)) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(adapter.context).asBitmap();
            requestBuilder.load(downloadHolder.info.thumbnail);
            requestBuilder.placeholder(R.drawable.error).error(R.drawable.error).centerCrop()
                    .into(new ListThumbnailTarget(downloadHolder, downloadHolder.thumbnailView));
        }
        // The alpha_black_20 color filter is applied whether or not a thumbnail was loaded.
        downloadHolder.thumbnailView.setColorFilter(adapter.context.getResources().getColor(R.color.alpha_black_20));
        downloadHolder.nameView.setText(downloadHolder.info.title);
        if (!TextUtils.isEmpty(downloadHolder.info.extension)) {
            downloadHolder.extensionView.setText(downloadHolder.info.extension);
        }
        downloadHolder.progressBar.setProgress(downloadHolder.info.progress);
        downloadHolder.updateSizeText();
        // Status picks icon and text: 4 shows the error text, 3 the stopped text, 0 the waiting
        // text and any other value the formatted speed; 3 and 4 use the stop icon, all others the
        // doing icon.
        if (downloadHolder.info.status == 4) {
            downloadHolder.startIcon.setImageResource(R.drawable.icon_video_stop);
            downloadHolder.speedView.setText(R.string.text_download_error);
        } else if (downloadHolder.info.status == 3) {
            downloadHolder.startIcon.setImageResource(R.drawable.icon_video_stop);
            downloadHolder.speedView.setText(R.string.tv_stoping);
        } else if (downloadHolder.info.status == 0) {
            downloadHolder.startIcon.setImageResource(R.drawable.icon_video_doing);
            downloadHolder.speedView.setText(R.string.tv_waiting);
        } else {
            downloadHolder.startIcon.setImageResource(R.drawable.icon_video_doing);
            downloadHolder.speedView.setText(MediaUtils.formatSpeed(downloadHolder.info.speed));
        }
        // Listeners are recreated on every bind so they capture the current holder and position.
        downloadHolder.startButton.setOnClickListener(new StatusClickListener(downloadHolder));
        downloadHolder.recommendButton.setOnClickListener(new MoreMenuClickListener(downloadHolder, position));
    }

    /**
     * Views are looked up once per holder; info is replaced on every bind and by events.
     */
    public class DownloadItemHolder extends RecyclerView.ViewHolder {
        public final View divider;
        public final ImageView thumbnailView;
        public final TextView nameView;
        public final TextView extensionView;
        public final ProgressBar progressBar;
        public final TextView totalView;
        public final TextView speedView;
        public final ImageView startIcon;
        public final FrameLayout startButton;
        public final FrameLayout recommendButton;
        public VideoInfo info;
        public final ImageView moreButton;

        /**
         * Does nothing unless the progress bar tag still equals info.id, so a recycled holder
         * never shows another video's state. Status 1 refreshes speed, progress and sizes; 0, 3
         * and 4 set the icon and status text; any other status leaves the row untouched.
         */
        public static void refreshState(DownloadItemHolder holder) {
            if (holder.info == null || holder.progressBar.getTag() == null || ((Long) holder.progressBar.getTag()).longValue() != holder.info.id) {
                return;
            }
            switch (holder.info.status) {
                case 4:
                    holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                    holder.updateStatusText();
                    return;
                case 1:
                    holder.startIcon.setImageResource(R.drawable.icon_video_doing);
                    holder.speedView.setText(MediaUtils.formatSpeed(holder.info.speed));
                    holder.progressBar.setProgress(holder.info.progress);
                    holder.updateSizeText();
                    return;
                case 0:
                    holder.startIcon.setImageResource(R.drawable.icon_video_doing);
                    holder.updateStatusText();
                    return;
                case 3:
                    holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                    holder.updateStatusText();
                    return;
                default:
                    return;
            }
        }

        /**
         * Logs an again_download event whose stateType tells which re-parse outcome happened;
         * ParseCallback passes values from -1 to 7.
         */
        public void reportAgainDownload(int stateType) {
            Bundle bundle = new Bundle();
            bundle.putInt("stateType", stateType);
            Analytics.logEvent(context, "again_download", bundle);
        }

        public DownloadItemHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view1);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_list_thumbnail);
            nameView = (TextView) itemView.findViewById(R.id.tv_video_name);
            extensionView = (TextView) itemView.findViewById(R.id.tv_extension);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            totalView = (TextView) itemView.findViewById(R.id.tv_video_total);
            speedView = (TextView) itemView.findViewById(R.id.tv_video_speed);
            startIcon = (ImageView) itemView.findViewById(R.id.iv_video_start);
            startButton = (FrameLayout) itemView.findViewById(R.id.fl_start);
            recommendButton = (FrameLayout) itemView.findViewById(R.id.iv_recommend_download);
            moreButton = (ImageView) itemView.findViewById(R.id.download_more);
        }

        /**
         * Joins the two formatted sizes with a slash, current size first.
         */
        public final void updateSizeText() {
            totalView.setText(MediaUtils.formatSize(info.currentSize) + "/" + MediaUtils.formatSize(info.totalSize));
        }

        /**
         * Status 1 shows the formatted speed; statuses other than 0, 1, 3 and 4 leave the text as
         * it was.
         */
        public final void updateStatusText() {
            if (info.status == 4) {
                speedView.setText(R.string.text_download_error);
            } else if (info.status == 3) {
                speedView.setText(R.string.tv_stoping);
            } else {
                if (info.status == 0) {
                    speedView.setText(R.string.tv_waiting);
                    return;
                }
                if (info.status != 1) {
                    return;
                }
                speedView.setText(MediaUtils.formatSpeed(info.speed));
            }
        }

        DownloadAdapter2 adapter() {
            return DownloadAdapter2.this;
        }
    }

    /**
     * A null list is ignored and the current items stay; otherwise the entries are copied into the
     * adapter's own list and every row rebinds.
     */
    public void setItems(List<VideoInfo> items) {
        if (items == null) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Pausing marks each unfinished video 3 and stores it, then stops everything with one
     * pauseAllTasks call; resuming marks each 0, stores it and re-adds its task. The stored status
     * is written before the task call, and the list is then replaced with these unfinished videos.
     */
    public void pauseOrResumeAll(boolean paused) {
        List<VideoInfo> infos = VideoRepository.getUnfinishedVideos();
        int i = 0;
        if (paused) {
            while (i < infos.size()) {
                VideoInfo info = infos.get(i);
                info.status = 3;
                VideoRepository.putVideo(info);
                i++;
            }
            Analytics.pauseAllTasks();
        } else {
            while (i < infos.size()) {
                VideoInfo info = infos.get(i);
                info.status = 0;
                VideoRepository.putVideo(info);
                Analytics.addDownloadTask(info);
                i++;
            }
        }
        setItems(infos);
    }

    /**
     * True while fewer videos have status 1 than DownloadConfig.maxKeyCount; e.g. with a limit of
     * 3 and 3 running it returns false.
     */
    public final boolean hasFreeSlot() {
        return VideoRepository.countVideos(1) < DownloadConfig.maxKeyCount;
    }

    public void submitDownload(VideoInfo info) {
        // Items flagged addNewDownloadTask start as a new task, and only when they have a URL; all
        // others resume their existing task.
        if (info.addNewDownloadTask) {
            if (!TextUtils.isEmpty(info.url)) {
                Analytics.addDownloadTask(info);
            }
        } else {
            Analytics.resumeDownloadTask(info);
        }
    }

    /**
     * Starts at most one item: the first with status 0 in list order, and only when a slot is
     * free.
     */
    public final void startNextPending() {
        if (hasFreeSlot()) {
            Iterator<VideoInfo> it = items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                VideoInfo info = it.next();
                if (info.status == 0) {
                    submitDownload(info);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSelection arg) {
        int index;
        // arg.size is used as the video id.
        VideoInfo info = VideoRepository.getVideoById(arg.size);
        if (info == null) {
            return;
        }
        if (arg.type == 3) {
            // Titles longer than 30 characters are cut to their first 30 with "..." before the
            // downloaded text; e.g. a 40-character title shows 30. A shorter title is followed by
            // two spaces instead.
            ToastUtils.showShort(info.title.length() > 30 ? info.title.substring(0, 30) + "..." + context.getResources().getString(R.string.str_downloaded) : info.title + "  " + context.getResources().getString(R.string.str_downloaded));
            for (index = 0; index < items.size(); index++) {
                if (items.get(index).id == info.id) {
                    break;
                }
            }
            // When the loop finds no match, index equals the size and becomes -1, so nothing is
            // removed.
            if (index >= items.size()) {
                index = -1;
            }
            if (index > -1) {
                holdersById.remove(info.id);
                items.remove(index);
                notifyItemRemoved(index);
                if (index != items.size()) {
                    notifyItemRangeChanged(index, items.size() - index);
                }
            }
            // The freed slot goes to the next waiting item, then the activity refreshes its tabs
            // and title; the context must be a DownloadActivity here or the cast throws.
            startNextPending();
            ((DownloadActivity) context).updateDownloadedTab();
            ((DownloadActivity) context).updateDownloadingTab();
            ((DownloadActivity) context).updateTitleBar();
            return;
        }
        DownloadItemHolder holder = holdersById.get(info.id);
        // Events for videos with no bound row, or whose holder has since been rebound to another
        // id, are dropped.
        if (holder == null || holder.progressBar.getTag() == null || ((Long) holder.progressBar.getTag()).longValue() != info.id) {
            return;
        }
        // The fresh repository copy replaces the holder's info before any view is updated.
        holder.info = info;
        switch (arg.type) {
            // Type 0 updates only the size text; types other than 0, 1 and 2 are ignored.
            case 0:
                holder.updateSizeText();
                return;
            case 2:
                ToastUtils.showShort(context.getResources().getString(R.string.text_download_error));
                // an error also refreshes the row state
            case 1:
                DownloadItemHolder.refreshState(holder);
                return;
            default:
                return;
        }
    }
}
