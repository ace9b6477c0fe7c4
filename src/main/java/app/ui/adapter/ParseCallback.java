/*
 * Handles the result of re-parsing a download's page: on failure the item gets error status 4; on
 * success a fresh format is chosen, its URL copied into the item, and the download is submitted or
 * queued. Video items search formats and match resolution, other items search m_formats and match
 * abr; both also match extension. Each outcome is stored through VideoRepository and logged via
 * reportAgainDownload with its own code, and the row is refreshed unless a download was submitted.
 */
package app.ui.adapter;

import android.text.TextUtils;

import com.ifun.download.video.R;

import app.cache.network.listener.ActionListener;
import app.data.model.VideoDetail;
import app.media.util.VideoRepository;

public class ParseCallback implements ActionListener {
    public final DownloadAdapter2.DownloadItemHolder holder;

    public ParseCallback(DownloadAdapter2.DownloadItemHolder holder) {
        this.holder = holder;
    }

    /**
     * Parse failure: logs code -1, stores status 4, shows the error toast and refreshes the row.
     */
    @Override
    public void onStatus(boolean offLineMode, String type, String message) {
        holder.reportAgainDownload(-1);
        holder.info.status = 4;
        VideoRepository.putVideo(holder.info);
        com.blankj.utilcode.util.ToastUtils.showShort(holder.adapter().context.getResources().getString(R.string.text_download_error));
        DownloadAdapter2.DownloadItemHolder.refreshState(holder);
    }

    @Override
    public void onResult(VideoDetail videoDetail) {
        // Set once a format matching the stored resolution and extension is found.
        boolean isRefreshed = false;
        if (holder.info.isVideo) {
            if (videoDetail.formats != null && videoDetail.formats.size() > 0) {
                for (int i = 0; i < videoDetail.formats.size(); i++) {
                    VideoDetail.VideoFormat format = videoDetail.formats.get(i);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        // A format without an extension is treated as mp4 when the item's current
                        // URL, not the format's, contains video/mp4, its encoded form or .mp4.
                        if (TextUtils.isEmpty(format.ext)) {
                            if (holder.info.url.contains("video/mp4") ||
                                    holder.info.url.contains("video%2Fmp4") ||
                                    holder.info.url.contains(".mp4")) {
                                format.ext = "mp4";
                            }
                        }
                        // A format matches when resolution is equal or empty on both sides, and
                        // extension likewise; e.g. an item stored as 720p/mp4 matches a 720p/mp4
                        // format but not 1080p/mp4. The first match wins.
                        if (((!TextUtils.isEmpty(holder.info.resolution) && holder.info.resolution.equals(format.resolution)) ||
                                (TextUtils.isEmpty(holder.info.resolution) && TextUtils.isEmpty(format.resolution))) &&
                                ((!TextUtils.isEmpty(holder.info.extension) && holder.info.extension.equals(format.ext)) ||
                                        (TextUtils.isEmpty(holder.info.extension) && TextUtils.isEmpty(format.ext)))) {
                            isRefreshed = true;
                            holder.info.url = format.url;
                            holder.info.audioUrl = format.audioUrl;
                            break;
                        }
                    }
                }
                // A match refreshes updateTime, sets createTime only while it is still 0, stores
                // the item and logs 0; it is then submitted if a slot is free.
                if (isRefreshed) {
                    holder.info.updateTime = System.currentTimeMillis();
                    if (holder.info.createTime == 0) {
                        holder.info.createTime = System.currentTimeMillis();
                    }
                    VideoRepository.putVideo(holder.info);
                    holder.reportAgainDownload(0);
                    if (holder.adapter().hasFreeSlot()) {
                        holder.adapter().submitDownload(holder.info);
                        return;
                    } else {
                        // Queuing sets status 0 and stores the item again, so the refreshState at
                        // the end shows it as waiting.
                        holder.info.status = 0;
                        VideoRepository.putVideo(holder.info);
                    }
                } else {
                    // With no match the first format is used; addNewDownloadTask makes
                    // submitDownload start a new task instead of resuming, and this path submits
                    // without checking for a free slot.
                    VideoDetail.VideoFormat format = videoDetail.formats.get(0);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        holder.info.url = format.url;
                        holder.info.audioUrl = format.audioUrl;
                        holder.info.updateTime = System.currentTimeMillis();
                        if (holder.info.createTime == 0) {
                            holder.info.createTime = System.currentTimeMillis();
                        }
                        holder.info.addNewDownloadTask = true;
                        VideoRepository.putVideo(holder.info);
                        holder.adapter().submitDownload(holder.info);
                        holder.reportAgainDownload(1);
                        return;
                    } else {
                        // The first format is null or has no URL, so the item fails with code 2.
                        holder.reportAgainDownload(2);
                        holder.info.status = 4;
                        VideoRepository.putVideo(holder.info);
                        com.blankj.utilcode.util.ToastUtils.showShort(holder.adapter().context.getResources().getString(R.string.text_download_error));
                    }
                }
            } else {
                // An empty or missing formats list fails with code 3.
                holder.reportAgainDownload(3);
                holder.info.status = 4;
                VideoRepository.putVideo(holder.info);
                com.blankj.utilcode.util.ToastUtils.showShort(holder.adapter().context.getResources().getString(R.string.text_download_error));
            }
        } else {
            // Non-video items read m_formats; only url is replaced and audioUrl is left as it was.
            if (videoDetail.m_formats != null && videoDetail.m_formats.size() > 0) {
                for (int i = 0; i < videoDetail.m_formats.size(); i++) {
                    VideoDetail.VideoFormat format = videoDetail.m_formats.get(i);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        if (TextUtils.isEmpty(format.ext)) {
                            if (holder.info.url.contains("video/mp4") ||
                                    holder.info.url.contains("video%2Fmp4") ||
                                    holder.info.url.contains(".mp4")) {
                                format.ext = "mp4";
                            }
                        }
                        // Here the stored resolution is compared with the text form of the
                        // format's abr.
                        if (((!TextUtils.isEmpty(holder.info.resolution) && holder.info.resolution.equals(String.valueOf(format.abr))) ||
                                (TextUtils.isEmpty(holder.info.resolution) && TextUtils.isEmpty(String.valueOf(format.abr)))) &&
                                ((!TextUtils.isEmpty(holder.info.extension) && holder.info.extension.equals(format.ext)) ||
                                        (TextUtils.isEmpty(holder.info.extension) && TextUtils.isEmpty(format.ext)))) {
                            isRefreshed = true;
                            holder.info.url = format.url;
                            break;
                        }
                    }
                }
                // Outcomes mirror the video branch, logged with codes 4, 5 and 6.
                if (isRefreshed) {
                    holder.info.updateTime = System.currentTimeMillis();
                    if (holder.info.createTime == 0) {
                        holder.info.createTime = System.currentTimeMillis();
                    }
                    VideoRepository.putVideo(holder.info);
                    holder.reportAgainDownload(4);
                    if (holder.adapter().hasFreeSlot()) {
                        holder.adapter().submitDownload(holder.info);
                        return;
                    } else {
                        holder.info.status = 0;
                        VideoRepository.putVideo(holder.info);
                    }
                } else {
                    VideoDetail.VideoFormat format = videoDetail.m_formats.get(0);
                    if (format != null && !TextUtils.isEmpty(format.url)) {
                        holder.info.url = format.url;
                        holder.info.updateTime = System.currentTimeMillis();
                        if (holder.info.createTime == 0) {
                            holder.info.createTime = System.currentTimeMillis();
                        }
                        holder.info.addNewDownloadTask = true;
                        VideoRepository.putVideo(holder.info);
                        holder.adapter().submitDownload(holder.info);
                        holder.reportAgainDownload(5);
                        return;
                    } else {
                        holder.reportAgainDownload(6);
                        holder.info.status = 4;
                        VideoRepository.putVideo(holder.info);
                        com.blankj.utilcode.util.ToastUtils.showShort(holder.adapter().context.getResources().getString(R.string.text_download_error));
                    }
                }

            } else {
                // A missing or empty m_formats list fails with code 7.
                holder.reportAgainDownload(7);
                holder.info.status = 4;
                VideoRepository.putVideo(holder.info);
                com.blankj.utilcode.util.ToastUtils.showShort(holder.adapter().context.getResources().getString(R.string.text_download_error));
            }
        }
        // Reached only when nothing was submitted, so the row shows the queued or error state.
        DownloadAdapter2.DownloadItemHolder.refreshState(holder);
    }
}
