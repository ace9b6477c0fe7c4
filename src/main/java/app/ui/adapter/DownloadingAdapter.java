/*
 * Shows the in-progress download list in a RecyclerView and keeps each row in step with download
 * events. Rows are bound from the adapter's own videos list. Each bound holder is registered in
 * holdersById under its video id, and the same id is stored as the progress bar's tag, so an event
 * for a video reaches a row only while that row still shows it. onEvent, run on the main thread by
 * EventBus, either removes a finished video and starts the next waiting one, or refreshes one
 * row's size or status. Starting, resuming and deleting downloads goes through Analytics, and
 * stored video state is read and written through VideoRepository.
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
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadingPageFragment;

import app.cache.config.DownloadConfig;
import app.cache.event.ProgressEvent;
import app.cache.event.VideoSelection;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.graphics.Bitmap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning page; after a download finishes, its parent fragment is refreshed when that parent is
     * a DownloadFragment.
     */
    public final DownloadingPageFragment fragment;

    public final LayoutInflater inflater;
    public final Context context;
    /**
     * The adapter's own list of rows, null until setItems or clearItems first runs;
     * startNextWaiting and onEvent iterate it without a null check.
     */
    public List<VideoInfo> videos;
    /**
     * Maps a video id to the holder last bound to it; an entry can go stale once the holder is
     * recycled, which is why readers also compare the progress bar tag.
     */
    public HashMap<Long, DownloadingViewHolder> holdersById = new HashMap<>();

    public DownloadingAdapter(Context context,DownloadingPageFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Starts a new download when addNewDownloadTask is set and the url is non-empty, and otherwise
     * resumes the existing one; a new task with an empty url starts nothing. In every case a
     * ProgressEvent with code 102 is posted for the video.
     */
    public void startTask(VideoInfo info) {
        if(info.addNewDownloadTask){
            if(!TextUtils.isEmpty(info.url)){
                Analytics.startDownload(info);
            }
        }else{
            Analytics.resumeDownload(info);
        }
        EventBus.getDefault().post(new ProgressEvent(info, info.id, 102));
    }

    public final void startNextWaiting() {
        // Same test as hasFreeSlot: the count from VideoRepository.countVideos(1) must be below
        // DownloadConfig.maxKeyCount.
        boolean hasFreeSlot = VideoRepository.countVideos(1) < DownloadConfig.maxKeyCount;
        if (hasFreeSlot) {
            // Only the first video with status 0 in list order is started, so each call fills at
            // most one slot.
            for (VideoInfo v : videos) {
                if (v.status == 0) {
                    startTask(v);
                    break;
                }
            }
        }
    }

    public void clearItems() {
        // Creating the list here leaves later callers a non-null empty list rather than null.
        if (videos==null) {
            videos = new ArrayList<>();
        } else {
            videos.clear();
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions at or past the end of the list, or any call on an empty list, are ignored.
        if (videos != null && !videos.isEmpty() && position < videos.size()) {
            VideoInfo info = videos.get(position);
            Analytics.deleteDownload(info);
            // The holder entry is dropped so that later events for this id find no row.
            holdersById.remove(info.id);
            videos.remove(info);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound so that their stored positions stay correct.
            // For example, removing position 1 of 5 leaves 4 rows and refreshes positions 1 to 3.
            // Removing the last row needs no range.
            if (position != videos.size()) {
                notifyItemRangeChanged(position, videos.size() - position);
            }
            // Posted after the row is gone, with code 100 and the removed video's id.
            EventBus.getDefault().post(new ProgressEvent(info, info.id, 100));
        }
    }

    /**
     * Runs on the main thread for each VideoSelection event the adapter receives while it is
     * registered with EventBus; event.size is used as the video id and event.type picks the
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoSelection event) {
        VideoInfo info = VideoRepository.getVideoById(event.size);
        // Events for ids that VideoRepository no longer returns are ignored.
        if (info == null) {
            return;
        }
        // 3: the download has finished
        if (event.type == 3) {

            String string = context.getResources().getString(R.string.str_downloaded);
            // Titles longer than 30 characters are cut to their first 30, followed by "..." and
            // the message; shorter titles get two spaces before it. A 45-character title therefore
            // shows only its first 30.
            ToastUtils.showShort(info.title.length() > 30 ? (info.title.substring(0, 30) + "..." + string) : (info.title + "  " + string));

            int position = -1;
            // A linear search by id, because the finished video may sit at any position or be
            // absent.
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).id == info.id) {
                    position = i;
                    break;
                }
            }

            if (position > -1 && !videos.isEmpty()) {
                holdersById.remove(info.id);
                videos.remove(position);
                notifyItemRemoved(position);
                if (position != videos.size()) {
                    notifyItemRangeChanged(position, videos.size() - position);
                }
            }

            // The finished video's slot is reused by starting the first waiting video, if the
            // limit allows.
            startNextWaiting();

            // The parent page's selection is reset and both its downloading and downloaded views
            // are refreshed, so the finished item moves from one to the other.
            if (fragment != null && fragment.getParentFragment() instanceof DownloadFragment) {
                ((DownloadFragment) fragment.getParentFragment()).resetDownloadingSelection();
                ((DownloadFragment) fragment.getParentFragment()).refreshDownloading();
                ((DownloadFragment) fragment.getParentFragment()).refreshDownloaded();
            }
            return;
        }
        DownloadingViewHolder holder = holdersById.get(info.id);
        // Skips the event unless a holder is registered for this id and its progress bar tag still
        // holds that id, meaning it has not been rebound to another video.
        if (holder == null || holder.progressBar.getTag() == null || (long) holder.progressBar.getTag() != info.id) return;

        // The fresh record from VideoRepository replaces the holder's copy before the row is
        // redrawn.
        holder.info = info;
        switch (event.type) {
            case 0: {
                // Type 0 refreshes only the size text.
                holder.updateSizeText();
            }
            break;
            case 2: {
                // Type 2 shows the error toast and then falls into type 1's status refresh; any
                // other type does nothing.
                ToastUtils.showShort(context.getResources().getString(R.string.text_download_error));
            }
            // falls through to refresh the status
            case 1: {
                holder.updateStatus(holder);
            }
            break;
        }
    }

    /**
     * A null argument leaves the current rows unchanged. Otherwise the elements are copied into
     * the adapter's own list, so the caller's list object is not kept.
     */
    public void setItems(List<VideoInfo> videos) {
        if (videos == null) return;

        if (this.videos==null) {
            this.videos = new ArrayList<>();
        } else {
            this.videos.clear();
        }
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero until a list has been set.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (videos != null && position < videos.size() && videos.get(position)!=null){
            DownloadingViewHolder newHolder = (DownloadingViewHolder) holder;
            // The divider is shown only above the first row.
            newHolder.divider.setVisibility(position == 0?View.VISIBLE:View.GONE);
            if(newHolder.getAdapter().context==null)
                return;
            // The tag and the map entry are set together so that onEvent and updateStatus can
            // match this holder to its video.
            newHolder.info = newHolder.getAdapter().videos.get(position);
            newHolder.progressBar.setTag(newHolder.info.id);
            newHolder.getAdapter().holdersById.put(newHolder.info.id, newHolder);

            // Glide loads the thumbnail as a bitmap only when a url is present, with the error
            // drawable used both as placeholder and on failure.
            if (!TextUtils.isEmpty(newHolder.info.thumbnail)) {
                RequestBuilder<Bitmap> request = Glide.with(newHolder.getAdapter().context).asBitmap();
                request.load(newHolder.info.thumbnail);
                request.placeholder(R.drawable.error).error(R.drawable.error).centerCrop()
                        .into(new BlurredThumbnailTarget(newHolder, newHolder.thumbnailView));
            }
            // The dark color filter is applied on every bind, whether or not a thumbnail is
            // present.
            newHolder.thumbnailView.setColorFilter(newHolder.getAdapter().context.getResources().getColor(R.color.alpha_black_20));
            newHolder.nameView.setText(newHolder.info.title);
            if(!TextUtils.isEmpty(newHolder.info.extension)){
                newHolder.extensionView.setText(newHolder.info.extension);
            }
            newHolder.progressBar.setProgress(newHolder.info.progress);
            newHolder.updateSizeText();
            // Statuses 4 and 3 show the stop icon with the error or paused text, and 0 shows the
            // waiting text; any other status shows the formatted speed.
            if (newHolder.info.status == 4) {
                newHolder.startIcon.setImageResource(R.drawable.icon_video_stop);
                newHolder.speedView.setText(R.string.text_download_error);
            } else if (newHolder.info.status == 3) {
                newHolder.startIcon.setImageResource(R.drawable.icon_video_stop);
                newHolder.speedView.setText(R.string.tv_stoping);
            } else if (newHolder.info.status == 0) {
                newHolder.startIcon.setImageResource(R.drawable.icon_video_doing);
                newHolder.speedView.setText(R.string.tv_waiting);
            }else{
                newHolder.startIcon.setImageResource(R.drawable.icon_video_doing);
                newHolder.speedView.setText(MediaUtils.formatSpeed(newHolder.info.speed));
            }
            // New listeners are set on every bind, so each carries the current holder and
            // position.
            newHolder.startButton.setOnClickListener(new DownloadToggleListener(newHolder));
            newHolder.recommendButton.setOnClickListener(new MoreMenuListener(newHolder,position));
        }
    }

    @Override
    public RecyclerView
            .ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_download, parent, false);
        return new DownloadingViewHolder(view);
    }

    /**
     * true marks every unfinished video as status 3, saves it and pauses all downloads. false
     * marks each one as status 0, saves it and starts it. Either way the list is replaced by those
     * unfinished videos.
     */
    public void setAllPaused(boolean flag){
        List<VideoInfo> videos = VideoRepository.getUnfinishedVideos();
        if(flag){
            for (int i = 0; i < videos.size(); i++) {
                VideoInfo info =  videos.get(i);
                info.status = 3;
                VideoRepository.putVideo(info);
            }
            Analytics.pauseAll();
        }else{
            for (int i = 0; i <videos.size(); i++) {
                VideoInfo info = videos.get(i);
                info.status = 0;
                VideoRepository.putVideo(info);
                Analytics.startDownload(info);
            }
        }
        setItems(videos);
    }

    /**
     * True while the count from VideoRepository.countVideos(1) is below
     * DownloadConfig.maxKeyCount.
     */
    public final boolean hasFreeSlot() {
        return VideoRepository.countVideos(1) < DownloadConfig.maxKeyCount;
    }

    /**
     * Holds one row's views and the VideoInfo it currently shows; info is replaced on each bind
     * and by onEvent.
     */
    public class DownloadingViewHolder extends RecyclerView.ViewHolder {

        public VideoInfo info;
        public final View divider;
        public final TextView speedView, nameView, totalView, extensionView;
        public final ProgressBar progressBar;
        public final ImageView thumbnailView, startIcon, moreButton;
        public final FrameLayout startButton, recommendButton;

        public DownloadingViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.view1);
            nameView = view.findViewById(R.id.tv_video_name);
            startIcon = view.findViewById(R.id.iv_video_start);
            extensionView = view.findViewById(R.id.tv_extension);
            totalView = view.findViewById(R.id.tv_video_total);
            speedView = view.findViewById(R.id.tv_video_speed);
            progressBar = view.findViewById(R.id.pb_progress);
            thumbnailView = view.findViewById(R.id.iv_list_thumbnail);
            startButton = view.findViewById(R.id.fl_start);
            recommendButton = view.findViewById(R.id.iv_recommend_download);
            moreButton = view.findViewById(R.id.download_more);
        }

        /**
         * Redraws the row from holder.info.status, but only while the progress bar tag still holds
         * that video's id. Status 1 also refreshes progress and size; any status other than 0, 1,
         * 3 or 4 changes nothing.
         */
        public void updateStatus(DownloadingViewHolder holder) {
            if(holder.info == null || holder.progressBar.getTag() == null || (long) holder.progressBar.getTag() != holder.info.id){
                return;
            }
            switch (holder.info.status){
                case 0:{
                    holder.startIcon.setImageResource(R.drawable.icon_video_doing);
                    holder.updateStatusText();
                }break;
                case 3:{
                    holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                    holder.updateStatusText();
                }break;
                case 1:{
                    holder.startIcon.setImageResource(R.drawable.icon_video_doing);
                    holder.speedView.setText(MediaUtils.formatSpeed(holder.info.speed));
                    holder.progressBar.setProgress(holder.info.progress);
                    holder.updateSizeText();
                } break;
                case 4:{
                    holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                    holder.updateStatusText();
                } break;
            }
        }

        public final void updateSizeText() {
            // Shows the downloaded size over the total size, each formatted by
            // MediaUtils.formatSize.
            totalView.setText(MediaUtils.formatSize(info.currentSize) + "/" + MediaUtils.formatSize(info.totalSize));
        }

        // 4: failed, 3: paused, 0: waiting, 1: downloading
        public final void updateStatusText() {
            // Statuses outside these four leave the text as it was.
            if (info.status == 4) {
                speedView.setText(R.string.text_download_error);
            } else if (info.status == 3) {
                speedView.setText(R.string.tv_stoping);
            } else if (info.status == 0) {
                speedView.setText(R.string.tv_waiting);
            }else if (info.status == 1) {
                speedView.setText(MediaUtils.formatSpeed(info.speed));
            }
        }

        /**
         * Logs an "again_download" event whose stateType records which outcome of a retry was
         * reached; VideoParseCallback passes -1 to 7.
         */
        public void reportDownloadAgain(int errorType) {
            Bundle bundle = new Bundle();
            bundle.putInt("stateType", errorType);
            Analytics.logEvent(context,"again_download", bundle);
        }

        /**
         * Lets code outside the adapter, such as VideoParseCallback, reach the adapter's context
         * and download methods.
         */
        DownloadingAdapter getAdapter() {
            return DownloadingAdapter.this;
        }
    }
}
