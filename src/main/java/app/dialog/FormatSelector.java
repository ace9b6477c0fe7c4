/*
 * Drives a format-picking dialog. setupFormats trims and sorts the video and audio format lists,
 * shows each in its own GridView through a QualityAdapter, and tracks the single chosen format in
 * selectingVideo and selectedFormat. Picking in one grid clears the other through the static
 * adapters, which every instance shares and which hold whatever the latest setupFormats call
 * created. The download button copies the chosen format into the VideoInfo, refuses entries the
 * repository already has, and otherwise stores a new task, fires analytics and events, and
 * dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.event.PageRefreshEvent;
import app.data.model.VideoDetail.VideoFormat;
import app.download.task.Analytics;
import app.media.util.VideoRepository;
import app.cache.record.FileRecord;
import app.ui.adapter.QualityAdapter;

import com.blankj.utilcode.util.ToastUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailHeaderView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormatSelector {

    public interface Callback {
    }

    /**
     * True when selectedFormat came from the video grid; it decides whether the download records a
     * resolution or an audio bitrate.
     */
    public boolean selectingVideo;
    public VideoFormat selectedFormat;

    public CustomDialog dialog;

    /**
     * These are static, so clearSelection reaches the grids from the most recent setupFormats call
     * of any instance; they are null until the first call.
     */
    public static QualityAdapter videoAdapter;
    public static QualityAdapter audioAdapter;

    public VideoDetailHeaderView.DownloadIdCallback downloadListener;

    /**
     * Orders formats by filesize parsed as a long. A non-numeric or null filesize throws, and the
     * comparators in trimFormats catch that and return 0, treating the pair as equal.
     */
    public static int compareFileSize(VideoFormat b1, VideoFormat b2){
        return Long.compare(Long.parseLong(b1.filesize), Long.parseLong(b2.filesize));
    }

    // 从格式列表中选择指定数量的格式
    public static List<VideoFormat> trimFormats(List<VideoFormat> formatList, boolean video) {
        // 拼接格式信息字符串（结果未使用）
        for (VideoFormat b: formatList) {
            String format = "trimFormatList: filesize\t" + b.filesize + "\tresolution\t" + b.resolution + "\tabr\t" + b.abr;
        }

        // 如果格式数量大于3，进行特殊处理
        if (formatList.size() > 3) {
            // 创建副本并按照分辨率或音频比特率排序
            ArrayList<VideoFormat> formatListCopy = new ArrayList<>(formatList);
            // With more than three formats, a copy is sorted ascending so the caller's list keeps
            // its order. Video sorts by resolution then filesize, and audio by abr then filesize.
            Collections.sort(formatListCopy, (b1, b2) -> {
                try {
                    if (video) {
                        // 比较视频分辨率
                        int res1 = Integer.parseInt(b1.resolution.replace("p", "").replace("P", ""));
                        // Resolution strings such as "720p" become 720 by stripping p or P;
                        // anything else that is not numeric throws NumberFormatException.
                        int res2 = Integer.parseInt(b2.resolution.replace("p", "").replace("P", ""));
                        if (res1 != res2) {
                            return Integer.compare(res1, res2);
                        }
                        // 分辨率相同时比较文件大小
                        return compareFileSize(b1, b2);
                    } else {
                        // 比较音频比特率
                        if (b1.abr != b2.abr) {
                            return Integer.compare(b1.abr, b2.abr);
                        }
                        // 比特率相同时比较文件大小
                        return compareFileSize(b1, b2);
                    }
                } catch (Exception e) {
                    // Any parse failure makes the pair compare as equal instead of aborting the
                    // sort.
                    return 0;
                }
            });

            // 选择最大、第二小和最小的三个格式
            List<VideoFormat> tempList = new ArrayList<>();
            // Exactly three entries are returned, highest first. For resolutions 360, 480, 720,
            // 1080 and 2160, the result is 2160, 480, 360.
            tempList.add(formatListCopy.get(formatListCopy.size() - 1));  // 最大的
            tempList.add(formatListCopy.get(1));                          // 第二小的
            tempList.add(formatListCopy.get(0));                          // 最小的

            return tempList;
        } else {
            // 格式数量不超过3，按照分辨率或音频比特率降序排序
            Collections.sort(formatList, (b1, b2) -> {
                try {
                    if (video) {
                        // 比较视频分辨率（降序）
                        int res1 = Integer.parseInt(b1.resolution.replace("p", "").replace("P", ""));
                        int res2 = Integer.parseInt(b2.resolution.replace("p", "").replace("P", ""));
                        if (res1 != res2) {
                            // Negated so that the higher resolution, then the larger file, comes
                            // first.
                            return -Integer.compare(res1, res2);
                        }
                        // 分辨率相同时比较文件大小（降序）
                        return -compareFileSize(b1, b2);
                    } else {
                        // 比较音频比特率（降序）
                        if (b1.abr != b2.abr) {
                            return -Integer.compare(b1.abr, b2.abr);
                        }
                        // 比特率相同时比较文件大小（降序）
                        return -compareFileSize(b1, b2);
                    }
                } catch (Exception e) {
                    return 0;
                }
            });
            // With three or fewer formats, the caller's own list was sorted in place, highest
            // first, and is returned as it is.
            return formatList;
        }
    }

    /**
     * 设置视频和音频格式的UI
     * @param info 视频信息
     * @param videoOutputFormatList 输出的视频格式列表
     * @param audioOutputFormatList 输出的音频格式列表
     * @param context 上下文
     * @param videoGrid 视频网格视图
     * @param audioGrid 音频网格视图
     * @param videoTitle 视频标题视图
     * @param audioTitle 音频标题视图
     * @param downloadButton 下载按钮
     * @param callback 回调
     */
    public final void setupFormats(VideoInfo info, List<VideoFormat> videoOutputFormatList, List<VideoFormat> audioOutputFormatList,
                             final Activity context, GridView videoGrid,
                             GridView audioGrid, TextView videoTitle, TextView audioTitle, TextView downloadButton, Callback callback) {
        // 设置视频格式的UI
        if (videoOutputFormatList != null && videoOutputFormatList.size() > 0) {
            // A non-empty video list shows its grid and title. The list is replaced by its trimmed
            // form, and the click-listener check below sees that trimmed form too.
            videoGrid.setVisibility(View.VISIBLE);
            videoTitle.setVisibility(View.VISIBLE);
            videoOutputFormatList = trimFormats(videoOutputFormatList, true);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoGrid.getLayoutParams();
            if (layoutParams != null) {
                int videoListSize = videoOutputFormatList.size();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // With more than three entries, the grid gets the fixed base164dp height;
                // otherwise it wraps its content.
                if (videoListSize > 3) {
                    layoutParams.height = (int) context.getResources().getDimension(R.dimen.base164dp);
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                videoGrid.setLayoutParams(layoutParams);
            }
            // When video formats exist, the first (highest) video entry becomes the default
            // choice.
            selectDefault(videoOutputFormatList, true);
            videoAdapter = new QualityAdapter(context, videoOutputFormatList, 1);
            videoGrid.setAdapter(videoAdapter);
        } else {
            videoGrid.setVisibility(View.GONE);
            videoTitle.setVisibility(View.GONE);
        }

        // 设置音频格式的UI
        if (audioOutputFormatList != null && audioOutputFormatList.size() > 0) {
            audioGrid.setVisibility(View.VISIBLE);
            audioTitle.setVisibility(View.VISIBLE);
            audioOutputFormatList = trimFormats(audioOutputFormatList, false);
            LinearLayout.LayoutParams audioParams = (LinearLayout.LayoutParams) audioGrid.getLayoutParams();
            if (audioParams != null) {
                int audioListSize = audioOutputFormatList.size();
                audioParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (audioListSize > 3) {
                    audioParams.height = (int) context.getResources().getDimension(R.dimen.base164dp);
                } else {
                    audioParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                audioGrid.setLayoutParams(audioParams);
            }
            // Audio gets a default choice only when there is no video list, so when both lists
            // exist the video default wins.
            if (videoOutputFormatList == null || videoOutputFormatList.size() == 0) {
                selectDefault(audioOutputFormatList, false);
            }
            audioAdapter = new QualityAdapter(context, audioOutputFormatList, 2);
            audioGrid.setAdapter(audioAdapter);
        } else {
            audioGrid.setVisibility(View.GONE);
            audioTitle.setVisibility(View.GONE);
        }

        // 设置视频网格项的点击事件
        if (videoOutputFormatList != null && videoOutputFormatList.size() > 0) {
            // A tap marks only the tapped video item, clears every audio item, and makes the
            // tapped entry the current choice.
            videoGrid.setOnItemClickListener((parent, view, position, id) -> {
                QualityAdapter adapter = (QualityAdapter) parent.getAdapter();
                // 只选中被点击的项，其余项取消选中
                for (int i = 0; i < adapter.getCount(); i++) {
                    VideoFormat item = (VideoFormat) adapter.getItem(i);
                    item.selected = (i == position);
                }
                adapter.notifyDataSetChanged();
                // clearSelection(false) targets the audio adapter, so after a tap only one grid
                // shows a selection.
                clearSelection(false);
                selectingVideo = true;
                selectedFormat = adapter.items.get(position);
            });
        }

        // 设置音频网格项的点击事件
        if (audioOutputFormatList != null && audioOutputFormatList.size() > 0) {
            audioGrid.setOnItemClickListener((parent, view, position, id) -> {
                QualityAdapter adapter = (QualityAdapter) parent.getAdapter();
                // 只选中被点击的项，其余项取消选中
                for (int i = 0; i < adapter.getCount(); i++) {
                    VideoFormat item = (VideoFormat) adapter.getItem(i);
                    item.selected = (i == position);
                }
                adapter.notifyDataSetChanged();
                // clearSelection(true) clears the video grid when an audio item is picked.
                clearSelection(true);
                selectingVideo = false;
                selectedFormat = adapter.items.get(position);
            });
        }

        // 设置下载按钮的点击事件
        downloadButton.setOnClickListener((v) -> {
            boolean isVideo = selectingVideo;
            VideoFormat format = selectedFormat;
            // keepOpen stays true only when the format is already known, which lets the user pick
            // another one.
            boolean keepOpen = true;
            // A missing choice or an empty url shows the download error toast and closes the
            // dialog.
            if (format != null && !TextUtils.isEmpty(format.url)) {
                info.url = format.url;
                info.audioUrl = format.audioUrl;
                // For audio, a bitrate such as 128 is stored as the string "128" in resolution,
                // and that string is part of the duplicate lookup key.
                info.resolution = (isVideo) ? format.resolution : String.valueOf(format.abr);
                // Creation time is set only once, so a reused info keeps its original createTime
                // and updateTime.
                if(info.createTime == 0){
                    long createTime = System.currentTimeMillis();
                    info.updateTime = info.createTime = createTime;
                }
                info.status = 0;
                info.extension = format.ext;
                // isM3u8 is true only when the extension is exactly "m3u8".
                info.isM3u8 = "m3u8".equals(format.ext);
                info.isVideo = isVideo;
                info.addNewDownloadTask = true;

                // 检查任务是否已存在
                int alreadyExistResId;
                // Lookups use pageUrl, extension and resolution. The query passing true is checked
                // before the one passing false; each shows its own toast and leaves the dialog
                // open.
                if (VideoRepository.hasVideo(true, info.pageUrl, info.extension, info.resolution)) {
                    alreadyExistResId = R.string.download_list_finish;
                    ToastUtils.showLong(alreadyExistResId);
                } else if (VideoRepository.hasVideo(false, info.pageUrl, info.extension, info.resolution)) {
                    alreadyExistResId = R.string.in_download_list;
                    ToastUtils.showLong(alreadyExistResId);
                } else {
                    info.parseType = format.parseType;
                    keepOpen = false;
                    ToastUtils.showLong(R.string.start_download);
                    // putVideo stores the task and returns its id, which is handed to
                    // downloadListener when one is set.
                    long downloadId = VideoRepository.putVideo(info);
                    // The analytics call and the FileRecord and PageRefreshEvent posts happen only
                    // when a callback was passed.
                    if (callback != null) {
                        Analytics.recordDownload(info);
                        FileRecord fileRecord = new FileRecord();
                        fileRecord.type = 4;
                        EventBus.getDefault().post(fileRecord);
                        EventBus.getDefault().post(new PageRefreshEvent());
                    }
                    if(downloadListener != null) {
                        downloadListener.onDownloadId(downloadId);
                    }
                }
            } else {
                ToastUtils.showLong(R.string.text_download_error);
                keepOpen = false;
            }
            // 开始下载或出错时关闭对话框，任务已存在时保持打开
            if (!keepOpen) {
                // dialog must be assigned before the button is tapped, because it is dereferenced
                // here.
                dialog.dismiss();
            }
        });
    }

    /**
     * 选择默认的项（视频或音频）
     * @param list 格式列表
     * @param video 是否为视频
     */
    public final void selectDefault(List<VideoFormat> list, boolean video) {
        // Requires a non-empty list. It only sets the first item's flag and does not clear the
        // others.
        list.get(0).selected = true;
        selectingVideo = video;
        selectedFormat = list.get(0);
    }

    /**
     * 清除指定类型的选中状态
     * @param video 为true时清除视频列表，否则清除音频列表
     */
    public final void clearSelection(boolean video) {
        QualityAdapter adapter;
        if (video) {
            // Returns quietly when no setupFormats call has created the adapter yet.
            if (videoAdapter == null) return;
            for (int i = 0; i < videoAdapter.getCount(); i++) {
                VideoFormat item = (VideoFormat) videoAdapter.getItem(i);
                item.selected = false;
            }
            adapter = videoAdapter;
        } else {
            if (audioAdapter == null) return;
            for (int i = 0; i < audioAdapter.getCount(); i++) {
                VideoFormat item = (VideoFormat) audioAdapter.getItem(i);
                item.selected = false;
            }
            adapter = audioAdapter;
        }
        // A single notifyDataSetChanged after the loop redraws the cleared grid.
        adapter.notifyDataSetChanged();
    }
}
