/*
 * Backs a RecyclerView list of downloaded videos. setVideos copies a list into the adapter, and
 * onBindViewHolder fills each row's title, date, size, duration, extension and thumbnail and
 * routes its clicks to an ItemClickListener. removeItem deletes a video's file, stored record and
 * media-store entry, then drops its row. selectionMode and selectedIds are shared state that is
 * read only at bind time, so a change to them shows after a rebind, such as the one selectAll
 * triggers. A thumbnail comes from Glide when a path or URL is known; otherwise a ThumbnailTask
 * builds one on an IO thread.
 */
package app.ui.adapter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;
import app.media.util.VideoRepository;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Null until the first non-null setVideos call; getItemCount treats null as an empty list.
     */
    public List<VideoInfo> videos;
    public boolean selectionMode;
    /**
     * Holds video ids rather than positions, so a selection survives removals that shift rows.
     */
    public ArrayList<Long> selectedIds = new ArrayList<>();
    public ItemClickListener listener;

    public DownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies into a list the adapter owns, so later changes to the caller's list do not reach it.
     * A null argument leaves the current rows unchanged.
     */
    public void setVideos(List<VideoInfo> videos) {
        if (videos == null) return;
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        } else {
            this.videos.clear();
        }
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored. The file on disk and the repository record are
     * deleted before the row leaves the list.
     */
    public void removeItem(int position) {
        if (videos == null || videos.isEmpty() || position >= videos.size()) {
            return;
        }
        VideoInfo video = videos.get(position);
        // delete the file and the database record, then remove the item from the list
        boolean isM3u8 = video.isM3u8;
        FileUtils.delete(video.path);
        VideoRepository.deleteVideo(video);
        videos.remove(video);
        notifyItemRemoved(position);
        // Later rows must be rebound because each row's click listener captures the position it
        // was bound at; without this, a row shifted up by one would report its old position.
        notifyItemRangeChanged(position, getItemCount() - position);

        //判断是否有外部存储权限
        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Removing the media-store entry needs storage access. When access is missing, that
            // step waits for the user's grant, and on denial the entry stays while the file,
            // record and row are already gone.
            String[] PERMISSIONS = {PermissionConstants.STORAGE};
            PermissionUtils permissionUtils = PermissionUtils.permissionGroup(PERMISSIONS);
            permissionUtils.callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    MediaUtils.deleteVideosByPath(context, video.path);
                }

                @Override
                public void onDenied() {
                }
            });
            permissionUtils.request();
        } else {
            MediaUtils.deleteVideosByPath(context, video.path);
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Passing true adds every non-null video whose id is not yet listed, so repeated calls add no
     * duplicates; passing false clears the selection. Either way every row is rebound to show its
     * check state.
     */
    public void selectAll(boolean isSelectAll) {
        if (isSelectAll) {
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    VideoInfo video = videos.get(i);
                    if (video != null) {
                        if (!selectedIds.contains(video.id)) selectedIds.add(video.id);
                    }
                }
            }
        } else {
            if (selectedIds != null) selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_download_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (videos == null || position >= videos.size() || videos.get(position) == null) return;
        VideoInfo video = videos.get(position);
        // The check mark is shown only in selection mode, and its selected state mirrors whether
        // the video's id is in selectedIds.
        if (selectionMode) {
            ((ViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
            if (selectedIds.contains(video.id)) {
                ((ViewHolder) holder).checkBox.setSelected(true);
            } else {
                ((ViewHolder) holder).checkBox.setSelected(false);
            }
        } else {
            ((ViewHolder) holder).checkBox.setVisibility(View.GONE);
        }

        ImageView thumbView = ((ViewHolder) holder).thumbnailView;
        // Thumbnail source, by priority: for fileType 3 the file at path itself, then a non-empty
        // thumbnail string, then a local thumbnail file that exists. For example, a video with an
        // empty thumbnail whose localThumbnail file was deleted falls through to ThumbnailTask.
        String thumbnail = null;
        if (video.fileType == 3) {
            thumbnail = video.path;
        } else if (!TextUtils.isEmpty(video.thumbnail)){
            thumbnail = video.thumbnail;
        } else if (FileUtils.isFileExists(video.localThumbnail)) {
            thumbnail = video.localThumbnail;
        }
        if (!TextUtils.isEmpty(thumbnail)) {
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(thumbnail);
            request.centerCrop().into(new RoundedThumbnailTarget2(this, thumbView, thumbView));
        } else {
            // Extracting a frame reads the video file, so it runs on an IO thread. The task also
            // stores the saved file as localThumbnail, so the next bind takes the Glide branch.
            ThreadUtils.executeByIo(new ThumbnailTask(this, video, thumbView));
        }
        // Unplayed videos stand out with bold title text on a tinted background; played ones use
        // plain text on white.
        if (video.isPlayed) {
            ((ViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.app_version_color));
            ((ViewHolder) holder).nameView.getPaint().setFakeBoldText(false);
            ((ViewHolder) holder).container.setBackgroundResource(R.color.white);
        } else {
            ((ViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.app_name_color));
            ((ViewHolder) holder).nameView.getPaint().setFakeBoldText(true);
            ((ViewHolder) holder).container.setBackgroundResource(R.color.alpha_black_10);
        }
        ((ViewHolder) holder).nameView.setText(video.title);
        ((ViewHolder) holder).timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(video.createTime)));
        ((ViewHolder) holder).sizeView.setText(MediaUtils.formatSize(video.totalSize));

        // A missing duration or "0" shows blank text. A fractional value is cut at the dot before
        // parsing, so "125.7" becomes "125" and is passed to formatDuration as 125.
        if (!TextUtils.isEmpty(video.duration) && !"0".equals(video.duration)) {
            String duration = video.duration;
            if (video.duration.contains(".")) {
                duration = video.duration.substring(0, video.duration.indexOf("."));
            }
            ((ViewHolder) holder).durationView.setText(MediaUtils.formatDuration(Long.parseLong(duration)));
        } else {
            ((ViewHolder) holder).durationView.setText("");
        }
        if (!TextUtils.isEmpty(video.extension)) ((ViewHolder) holder).extensionView.setText(video.extension);
        // Listeners are replaced on every bind and capture this bind's video and position. A row
        // click always goes to onSelectionClick with the current mode, while the recommend area
        // reports onItemClick only outside selection mode.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectionClick(selectionMode, video, ((ViewHolder) holder).nameView, ((ViewHolder) holder).checkBox, (ViewHolder) holder);
                }
            }
        });
        ((ViewHolder) holder).recommendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !selectionMode) {
                    listener.onItemClick(video, ((ViewHolder) holder).moreButton, position);
                }
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public RelativeLayout container;
        public final TextView sizeView;
        public final ImageView thumbnailView;
        public final TextView timeView;
        public final ImageView moreButton;
        public final FrameLayout recommendContainer;
        public final TextView durationView;
        public final TextView extensionView;
        public final ImageView checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_item_download);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            nameView = itemView.findViewById(R.id.tv_video_name);
            timeView = itemView.findViewById(R.id.tv_video_time);
            sizeView = itemView.findViewById(R.id.tv_video_total_size);
            recommendContainer = itemView.findViewById(R.id.iv_recommend_download);
            moreButton = itemView.findViewById(R.id.download_more);
            durationView = itemView.findViewById(R.id.tv_download_duration);
            extensionView = itemView.findViewById(R.id.tv_extension);
            checkBox = itemView.findViewById(R.id.iv_checkbox);
        }
    }

    /**
     * onSelectionClick receives the row's title view, check mark and holder, so the listener can
     * restyle the row directly.
     */
    public interface ItemClickListener {
        void onSelectionClick(boolean isEdit, VideoInfo video, TextView titleView, ImageView checkBox, DownloadAdapter.ViewHolder holder);
        void onItemClick(VideoInfo video, View v, int position);
    }
}
