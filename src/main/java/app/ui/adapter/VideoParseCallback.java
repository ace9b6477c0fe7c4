/*
 * Handles the result of re-parsing a video whose download is being retried, and updates the row's
 * VideoInfo through the holder it was built for. On failure, or when no usable format comes back,
 * the video is marked status 4 and saved, and an error toast is shown. On success it picks a
 * format that matches the stored resolution and extension, or falls back to the first one. It then
 * stores the new url, saves the record, and either starts the download through the adapter or
 * leaves it waiting. Each outcome is logged with its own stateType code through
 * reportDownloadAgain.
 */
package app.ui.adapter;

import android.text.TextUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import app.data.loader.DataLoader;
import app.data.model.VideoDetail;
import app.cache.network.listener.ActionListener;
import app.media.util.VideoRepository;

public class VideoParseCallback implements ActionListener {

    /**
     * The row whose info is updated; its adapter supplies the context, hasFreeSlot and startTask.
     */
    public final DownloadingAdapter.DownloadingViewHolder holder;

    public VideoParseCallback(DownloadingAdapter.DownloadingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStatus(boolean success, String message, String type) {
        holder.reportDownloadAgain(-1);
        holder.info.status = 4;
        VideoRepository.putVideo(holder.info);
        com.blankj.utilcode.util.ToastUtils.showShort(holder.getAdapter().context.getResources().getString(R.string.text_download_error));
        holder.updateStatus(holder);
    }

    @Override
    public void onResult(VideoDetail detail) {
        // Video entries use detail.formats and also take an audio url; other entries use
        // detail.m_formats and compare the resolution with the format's abr.
        if (holder.info.isVideo) {
            if (detail.formats != null && detail.formats.size() > 0) {
                boolean isExistVideoFormat = false;
                for (int i = 0; i < detail.formats.size(); i++) {
                    VideoDetail.VideoFormat format = detail.formats.get(i);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        // A missing ext is taken as mp4 when the video's old url mentions mp4,
                        // which lets such a format match an "mp4" extension. For example, with
                        // stored resolution "720p" and extension "mp4", a format with resolution
                        // "720p", no ext and an old url ending in ".mp4" becomes a match.
                        if (TextUtils.isEmpty(format.ext) && (holder.info.url.contains("video/mp4") || holder.info.url.contains("video%2Fmp4") || holder.info.url.contains(".mp4"))) {
                            format.ext = "mp4";
                        }
                        // Matches when resolution and extension both equal the stored values, or
                        // are empty on both sides; the first such format wins.
                        if (((!TextUtils.isEmpty(holder.info.resolution) && holder.info.resolution.equals(format.resolution)) || (TextUtils.isEmpty(holder.info.resolution) && TextUtils.isEmpty(format.resolution))) && ((!TextUtils.isEmpty(holder.info.extension) && holder.info.extension.equals(format.ext)) || (TextUtils.isEmpty(holder.info.extension) && TextUtils.isEmpty(format.ext)))) {
                            holder.info.url = format.url;
                            holder.info.audioUrl = format.audioUrl;
                            isExistVideoFormat = true;
                            break;
                        }
                    }
                }
                if (isExistVideoFormat) {
                    holder.info.updateTime = System.currentTimeMillis();
                    if (holder.info.createTime == 0) {
                        holder.info.createTime = System.currentTimeMillis();
                    }
                    // aria2's paused task still asks for the old URL: it is dropped, so the task is added again with the new one
                    if (!TextUtils.isEmpty(holder.info.gid)) DataLoader.deleteFile(holder.info.gid);
                    // Clearing gid means the record is saved without the dropped task's id.
                    holder.info.gid = null;
                    VideoRepository.putVideo(holder.info);
                    holder.reportDownloadAgain(0);
                    // With a free slot the download starts now and the method returns before the
                    // redraw; otherwise the video is saved as status 0 and waits for
                    // startNextWaiting.
                    if (holder.getAdapter().hasFreeSlot()) {
                        // addNewDownloadTask is not changed on this path, so startTask starts or
                        // resumes according to its current value.
                        holder.getAdapter().startTask(holder.info);
                        return;
                    } else {
                        holder.info.status = 0;
                        VideoRepository.putVideo(holder.info);
                    }
                } else {
                    // With no match, the first format is used instead. It is flagged as a new task
                    // so that startTask calls Analytics.startDownload, and it starts without a
                    // free-slot check.
                    VideoDetail.VideoFormat format = detail.formats.get(0);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        holder.info.url = format.url;
                        holder.info.audioUrl = format.audioUrl;
                        holder.info.updateTime = System.currentTimeMillis();
                        if (holder.info.createTime == 0) {
                            holder.info.createTime = System.currentTimeMillis();
                        }
                        holder.info.addNewDownloadTask = true;
                        VideoRepository.putVideo(holder.info);
                        holder.getAdapter().startTask(holder.info);
                        holder.reportDownloadAgain(1);
                        return;
                    }
                    // The first format is null or has no url, so the retry fails with code 2.
                    holder.reportDownloadAgain(2);
                    holder.info.status = 4;
                    VideoRepository.putVideo(holder.info);
                    com.blankj.utilcode.util.ToastUtils.showShort(holder.getAdapter().context.getResources().getString(R.string.text_download_error));
                }
            } else {
                // An empty or null format list fails with code 3.
                holder.reportDownloadAgain(3);

                holder.info.status = 4;
                VideoRepository.putVideo(holder.info);
                com.blankj.utilcode.util.ToastUtils.showShort(holder.getAdapter().context.getResources().getString(R.string.text_download_error));
            }
        } else {
            // Same flow as the video branch with codes 4 to 7, except that no audio url is copied.
            if (detail.m_formats != null && detail.m_formats.size() > 0) {
                boolean isExistVideoFormat = false;
                for (int i = 0; i < detail.m_formats.size(); i++) {
                    VideoDetail.VideoFormat format = detail.m_formats.get(i);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        if (TextUtils.isEmpty(format.ext) && (holder.info.url.contains("video/mp4") || holder.info.url.contains("video%2Fmp4") || holder.info.url.contains(".mp4"))) {
                            format.ext = "mp4";
                        }
                        // Here the stored resolution is compared with the format's abr as text.
                        if (((!TextUtils.isEmpty(holder.info.resolution) && holder.info.resolution.equals(String.valueOf(format.abr))) || (TextUtils.isEmpty(holder.info.resolution) && TextUtils.isEmpty(String.valueOf(format.abr)))) && ((!TextUtils.isEmpty(holder.info.extension) && holder.info.extension.equals(format.ext)) || (TextUtils.isEmpty(holder.info.extension) && TextUtils.isEmpty(format.ext)))) {
                            holder.info.url = format.url;
                            isExistVideoFormat = true;
                            break;
                        }
                    }
                }
                if (isExistVideoFormat) {
                    holder.info.updateTime = System.currentTimeMillis();
                    if (holder.info.createTime == 0) {
                        holder.info.createTime = System.currentTimeMillis();
                    }
                    if (!TextUtils.isEmpty(holder.info.gid)) DataLoader.deleteFile(holder.info.gid);
                    holder.info.gid = null;
                    VideoRepository.putVideo(holder.info);

                    holder.reportDownloadAgain(4);

                    if (holder.getAdapter().hasFreeSlot()) {
                        holder.getAdapter().startTask(holder.info);
                        return;
                    } else {
                        holder.info.status = 0;
                        VideoRepository.putVideo(holder.info);
                    }
                } else {
                    // Falls back to the first entry, as the video branch does, and logs code 5 on
                    // success.
                    VideoDetail.VideoFormat format = detail.m_formats.get(0);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        holder.info.url = format.url;
                        holder.info.updateTime = System.currentTimeMillis();
                        if (holder.info.createTime == 0) {
                            holder.info.createTime = System.currentTimeMillis();
                        }
                        holder.info.addNewDownloadTask = true;
                        VideoRepository.putVideo(holder.info);
                        holder.getAdapter().startTask(holder.info);
                        holder.reportDownloadAgain(5);
                        return;
                    }

                    // The first entry is null or has no url, so the retry fails with code 6.
                    holder.reportDownloadAgain(6);
                    holder.info.status = 4;
                    VideoRepository.putVideo(holder.info);
                    com.blankj.utilcode.util.ToastUtils.showShort(holder.getAdapter().context.getResources().getString(R.string.text_download_error));
                }
            } else {
                // An empty or null m_formats list fails with code 7.
                holder.reportDownloadAgain(7);
                holder.info.status = 4;
                VideoRepository.putVideo(holder.info);
                com.blankj.utilcode.util.ToastUtils.showShort(holder.getAdapter().context.getResources().getString(R.string.text_download_error));
            }
        }
        // Reached on every path that does not start a download, and redraws the row for its new
        // status.
        holder.updateStatus(holder);
    }
}
