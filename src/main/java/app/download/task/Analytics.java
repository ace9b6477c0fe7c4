/*
 * Gathers the app's event logging, download control, model converters and small UI helpers behind
 * static methods. A download begins in startDownload with a format dialog; the chosen format is
 * saved as a waiting task. recordDownload then starts that task through startDownload(VideoInfo)
 * when a slot is free. HLS tasks run through HlsDownloadManager, keyed by VideoInfo.id, and other
 * tasks through aria2, keyed by gid. State changes are written back through VideoRepository, and
 * events only go to the Android log.
 */
package app.download.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.data.loader.DataLoader;
import app.data.model.VideoDetail;
import app.data.model.dto.ChannelBrief;
import app.data.model.dto.ChannelInfo;
import app.data.model.dto.FeedItemInfo;
import app.data.model.dto.FeedSection;
import app.data.model.dto.VideoItem;
import app.data.model.dto.VideoSource;
import app.dialog.CustomDialog;
import app.dialog.FormatSelector;
import app.dialog.SpeedFormatClickHandler;
import app.download.aria.socket.rpc.AriaRpcMethods;
import app.media.util.VideoRepository;
import app.video.aria.rpc.client.AriaClient;
import app.video.download.HlsDownloadManager;
import app.video.download.model.SegmentTask;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.TsFileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailHeaderView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's facade: event logging, download control, converters and small UI helpers.
 * Event logging is a stand-in: the analytics service it fed can't be had, so events go to the log.
 */
public class Analytics {
    public static final String TAG = "Analytics";

    /** Format picker callback that knows where to report unavailable formats. */
    public static class FormatCallback implements FormatSelector.Callback {
        public final Context context;

        public FormatCallback(Context context) {
            this.context = context;
        }
    }

    // ---- event logging (stand-in: writes to the log) ----

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String event, Bundle params) {
        Log.i(TAG, event + " " + params);
    }

    public static void logEvent(Context context, String event, String words, int value) {
        Log.i(TAG, event + " words=" + words + " value=" + value);
    }

    public static void logEventWithValue(Context context, String event, String value) {
        Log.i(TAG, event + " value=" + value);
    }

    /** from: where the search was started (input, suggestion, history, link ...). */
    public static void logSearch(Context context, String words, int from) {
        Log.i(TAG, "search words=" + words + " from=" + from);
    }

    /** type: suggestion|history. */
    public static void logSearchKeyword(Context context, String type, String word) {
        Log.i(TAG, "search_" + type + " word=" + word);
    }

    /** result: success|failure, kind: url|words. */
    public static void logResult(Context context, String query, String result, String kind) {
        Log.i(TAG, "search_" + kind + "_" + result + " query=" + query);
    }

    /** type: single|multi. */
    public static void logSendEvent(Context context, String type) {
        Log.i(TAG, "send_file_" + type);
    }

    public static void recordChannel(Context context, String channel, String channelId) {
        Log.i(TAG, "download_channel channel=" + channel + " id=" + channelId);
    }

    /**
     * info must be non-null; its pageUrl identifies the task in the log line.
     */
    public static void reportError(VideoInfo info, int code, String message) {
        Log.i(TAG, "download_error " + info.pageUrl + " code=" + code + " " + message);
    }

    public static void reportComplete(VideoInfo info) {
        Log.i(TAG, "download_complete " + info.pageUrl);
    }

    public static void reportStatus(VideoInfo info, int status) {
        Log.i(TAG, "download_status " + info.pageUrl + " status=" + status);
    }

    /** Nothing is buffered by the log stand-in. */
    public static void flush() {
    }

    // ---- download control ----

    /**
     * Picks a format for the download: from the given lists, or, when there are none, from a
     * parse of the page. The chosen format is saved as a waiting task (FormatSelector).
     */
    public static void startDownload(VideoInfo info, String configKey, List<VideoDetail.VideoFormat> videoFormats,
                                     List<VideoDetail.VideoFormat> audioFormats, VideoDetailHeaderView.DownloadIdCallback callback) {
        // A visible activity is needed to host the dialog; with none, the call does nothing and no
        // task is made.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return;
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_download_format, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.contentView = content;
        builder.cancelableOnTouchOutside = true;
        builder.gravity = android.view.Gravity.BOTTOM;
        FormatSelector selector = new FormatSelector();
        selector.dialog = new CustomDialog(builder);
        selector.downloadListener = callback;
        RelativeLayout loading = content.findViewById(R.id.rl_format_loading);
        LinearLayout panel = content.findViewById(R.id.ll_format_panel);
        GridView videoGrid = content.findViewById(R.id.gv_video_format);
        GridView audioGrid = content.findViewById(R.id.gv_audio_format);
        TextView videoTitle = content.findViewById(R.id.tv_video_format);
        TextView audioTitle = content.findViewById(R.id.tv_audio_format);
        TextView downloadButton = content.findViewById(R.id.tv_format_download);
        // One callback per dialog, given the activity so that unavailable formats can be reported
        // against it.
        FormatCallback formatCallback = new FormatCallback(activity);
        // The dialog is shown before the branch below, so its loading view is what the user sees
        // while formats are parsed.
        selector.dialog.show();
        // Entries in either list are enough to skip the parse; null and empty lists both count as
        // none.
        if ((videoFormats != null && !videoFormats.isEmpty()) || (audioFormats != null && !audioFormats.isEmpty())) {
            loading.setVisibility(View.GONE);
            panel.setVisibility(View.VISIBLE);
            // setupFormats gets the lists as given, so one of them may still be null or empty
            // here.
            selector.setupFormats(info, videoFormats, audioFormats, activity, videoGrid, audioGrid,
                    videoTitle, audioTitle, downloadButton, formatCallback);
        } else {
            // The VideoInfo goes as extra and is turned into JSON by parseVideo.
            // SpeedFormatClickHandler receives the result along with the same views that
            // setupFormats gets in the other branch.
            DataLoader.parseVideo(info.pageUrl, info, configKey, new SpeedFormatClickHandler(selector, formatCallback,
                    activity, loading, panel, info, videoGrid, audioGrid, videoTitle, audioTitle, downloadButton));
        }
    }

    /** Shown when a page has no downloadable format. */
    public static void onFormatsUnavailable(Context context, String message) {
        Log.i(TAG, "no formats: " + message);
        // The toast text is a fixed resource; message only goes to the log.
        ToastUtils.showShort(R.string.text_download_error);
    }

    /** A newly saved waiting task starts at once while a download slot is free. */
    public static void recordDownload(VideoInfo info) {
        Log.i(TAG, "download_add " + info.pageUrl);
        // For example, with maxKeyCount 5 and countVideos(1) at 5, the task is only logged and
        // stays as saved; at 4 it starts now.
        if (VideoRepository.countVideos(1) < DownloadConfig.maxKeyCount) {
            startDownload(info);
        }
    }

    /** Starts (or starts again from scratch) the download of a saved task. */
    public static void startDownload(VideoInfo info) {
        // Status 1 and a new updateTime are set first so that the putVideo calls below store them.
        info.status = 1;
        info.updateTime = System.currentTimeMillis();
        if (info.isM3u8) {
            // An existing path is kept. An empty one gets the index path that HlsDownloadManager
            // derives from getDefaultPath's folder.
            if (TextUtils.isEmpty(info.path)) {
                info.path = HlsDownloadManager.getIndexPath(getDefaultPath(info));
            }
            VideoRepository.putVideo(info);
            // Segments go into the folder holding the index file, and progress and results go to a
            // new VideoDownloadCallback.
            HlsDownloadManager.registerTask(info.id, info.url, new File(info.path).getParent(),
                    new VideoDownloadCallback(info), new TsFileDao());
        } else {
            // the file of the part being fetched (video, then audio) is kept on the task
            if (info.hdVideoType == 0) {
                // hdVideoType 0 fetches the video part into path; any other value fetches the
                // audio part into audioPath. Each path is filled in only when it is empty.
                if (TextUtils.isEmpty(info.path)) info.path = getDefaultPath(info);
            } else if (TextUtils.isEmpty(info.audioPath)) {
                // For example, title "Clip" with hdVideoType 1 and no extension gives
                // <downloadPath>/Clip_audio.mp4.audio.
                info.audioPath = getDefaultPath(info) + ".audio"; // not the video part's name
            }
            VideoRepository.putVideo(info);
            // DownloadTask runs on utilcode's IO pool, off the calling thread.
            ThreadUtils.executeByIo(new DownloadTask(info));
        }
    }

    /** Continues a paused task; a task aria2 no longer knows is added again. */
    public static void resumeDownload(VideoInfo info) {
        if (info.isM3u8) {
            info.status = 1;
            info.updateTime = System.currentTimeMillis();
            VideoRepository.putVideo(info);
            // When the manager holds no entry for this id, a new callback and DAO are registered
            // first so that startTask has somewhere to report.
            if (!HlsDownloadManager.taskInfos.containsKey(info.id)) {
                HlsDownloadManager.taskCallbacks.put(info.id, new VideoDownloadCallback(info));
                HlsDownloadManager.taskInfos.put(info.id, new TsFileDao());
            }
            HlsDownloadManager.startTask(info.id);
        } else if (info.addNewDownloadTask || TextUtils.isEmpty(info.gid)) {
            startDownload(info);
        } else {
            info.status = 1;
            info.updateTime = System.currentTimeMillis();
            VideoRepository.putVideo(info);
            // The unpause is sent without waiting; the record already shows status 1.
            AriaClient.socket.send(AriaRpcMethods.unpause(info.gid));
        }
    }

    /** Pauses one task (status 3); save stores the status. */
    public static void pauseDownload(VideoInfo info, boolean save) {
        if (info.isM3u8) {
            HlsDownloadManager.pauseTask(info.id);
        } else if (!TextUtils.isEmpty(info.gid)) {
            AriaClient.socket.send(AriaRpcMethods.forcePause(info.gid));
        }
        // Status 3 is set even when there is no gid to pause. With save false, the status lives
        // only in this object.
        info.status = 3;
        if (save) {
            VideoRepository.putVideo(info);
        }
    }

    public static void pauseAll() {
        // Pauses every aria2 download at once, then each HLS task the manager tracks. VideoInfo
        // statuses and saved records are not touched here.
        AriaClient.socket.send(AriaRpcMethods.forcePauseAll());
        // The keys of taskStates are HLS task ids, the same VideoInfo ids that pauseDownload
        // passes to pauseTask.
        for (Long taskId : HlsDownloadManager.taskStates.keySet()) {
            HlsDownloadManager.pauseTask(taskId);
        }
    }

    /** Stops the task, deletes its files and its record. */
    public static void deleteDownload(VideoInfo info) {
        if (info.isM3u8) {
            HlsDownloadManager.removeTask(info.id);
            if (!TextUtils.isEmpty(info.path)) {
                // Deletes the whole folder holding the index file, which is where startDownload
                // had the segments written.
                com.blankj.utilcode.util.FileUtils.delete(new File(info.path).getParentFile());
            }
        } else {
            if (!TextUtils.isEmpty(info.gid)) {
                AriaClient.socket.send(AriaRpcMethods.forceRemove(info.gid));
            }
            // File removal runs on an IO thread; the record is deleted below without waiting for
            // it.
            ThreadUtils.executeByIo(new DeleteVideoTask(info));
        }
        VideoRepository.deleteVideo(info);
    }

    /** Closes the aria2 connection and the HLS progress scheduler. */
    public static void shutdown() {
        // Stops the HLS progress reports before the aria2 socket is closed.
        if (HlsDownloadManager.progressScheduler != null) {
            HlsDownloadManager.progressScheduler.shutdownNow();
            HlsDownloadManager.progressScheduler = null;
        }
        AriaClient.socket.close();
    }

    /** Path in the download folder: a folder for HLS, else title (+ "_audio" for the audio part) + extension. */
    public static String getDefaultPath(VideoInfo info) {
        // Each run of \ / : * ? " < > | or whitespace becomes one underscore, so "My: Video 1"
        // becomes "My_Video_1". An empty title falls back to the id.
        String name = TextUtils.isEmpty(info.title) ? String.valueOf(info.id)
                : info.title.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        if (info.isM3u8) {
            // For example, id 7 gives <downloadPath>/My_Video_1_7; the id keeps HLS folders of
            // videos with the same title apart.
            return DownloadConfig.downloadPath + File.separator + name + "_" + info.id;
        }
        String ext = TextUtils.isEmpty(info.extension) ? "mp4" : info.extension;
        // For example, no extension with hdVideoType 0 gives My_Video_1.mp4, and any other
        // hdVideoType gives My_Video_1_audio.mp4.
        return DownloadConfig.downloadPath + File.separator + name + (info.hdVideoType == 0 ? "" : "_audio") + "." + ext;
    }

    // ---- converters ----

    public static VideoInfo toVideoInfo(VideoItem item) {
        // Both public feed overloads go through the same private mapping, so list items and feed
        // sections convert alike.
        return toVideoInfo(item.title, item.thumbnail, item.description, item.pubDate, item.uid,
                item.video, item.channel, item.channelInfo);
    }

    public static VideoInfo toVideoInfo(FeedSection section) {
        FeedItemInfo item = section.item;
        // A section without an item yields an empty VideoInfo rather than null.
        if (item == null) return new VideoInfo();
        return toVideoInfo(item.title, item.thumbnail, item.description, item.pubDate, item.uid,
                item.video, item.channel, item.channelInfo);
    }

    private static VideoInfo toVideoInfo(String title, String thumbnail, String description, String pubDate,
                                         String uid, VideoSource video, ChannelBrief channel, ChannelInfo channelInfo) {
        VideoInfo info = new VideoInfo();
        info.title = title;
        info.thumbnail = thumbnail;
        info.description = description;
        info.pubDate = pubDate;
        info.masterId = uid;
        // Null parts are skipped, which leaves those fields unset; duration is stored as text.
        if (video != null) {
            info.pageUrl = video.url;
            info.duration = String.valueOf(video.duration);
            info.downloadCnt = video.downloadCnt;
        }
        if (channel != null) {
            info.channel = channel.channel;
            info.channelIcon = channel.channelIcon;
        }
        if (channelInfo != null) {
            info.channelId = channelInfo.channelId;
        }
        return info;
    }

    public static VideoInfo toVideoInfo(CollectOrHistoryInfo item) {
        VideoInfo info = new VideoInfo();
        // A straight field copy; download state such as status and path is left unset.
        info.pageUrl = item.pageUrl;
        info.title = item.title;
        info.thumbnail = item.thumbnail;
        info.duration = item.duration;
        info.channelId = item.channelId;
        info.description = item.description;
        info.downloadCnt = item.downloadCnt;
        info.pubDate = item.pubDate;
        info.masterId = item.masterId;
        info.channel = item.channel;
        info.channelIcon = item.channelIcon;
        return info;
    }

    /** Parser params of a feed item. */
    public static Map<String, String> buildParams(FeedSection section) {
        Map<String, String> params = new HashMap<>();
        FeedItemInfo item = section.item;
        // A section without an item gives an empty map. Null field values are put as they are,
        // which HashMap allows.
        if (item == null) return params;
        params.put("title", item.title);
        params.put("uid", item.uid);
        if (item.video != null) {
            params.put("videoId", item.video.id);
            params.put("duration", String.valueOf(item.video.duration));
        }
        if (item.channelInfo != null) {
            params.put("channelId", item.channelInfo.channelId);
        }
        return params;
    }

    /**
     * Field names differ between the two types: groupId maps to parentId and position to status.
     * toTsFiles does the reverse, so the two must change together.
     */
    public static TsFileInfo toTsFileInfo(SegmentTask task) {
        TsFileInfo info = new TsFileInfo();
        info.id = task.id;
        info.parentId = task.groupId;
        info.status = task.position;
        info.url = task.url;
        info.fileName = task.fileName;
        info.dirPath = task.dirPath;
        info.gid = task.gid;
        info.total = task.total;
        info.type = task.type;
        return info;
    }

    public static List<TsFileInfo> toTsFileInfos(List<SegmentTask> tasks) {
        List<TsFileInfo> infos = new ArrayList<>();
        // Keeps the order, one TsFileInfo per SegmentTask; a null list throws.
        for (SegmentTask task : tasks) {
            infos.add(toTsFileInfo(task));
        }
        return infos;
    }

    /**
     * Builds a new SegmentTask per row, the inverse of toTsFileInfo.
     */
    public static List<SegmentTask> toTsFiles(List<TsFileInfo> infos) {
        List<SegmentTask> tasks = new ArrayList<>();
        for (TsFileInfo info : infos) {
            SegmentTask task = new SegmentTask();
            task.id = info.id;
            task.groupId = info.parentId;
            task.position = info.status;
            task.url = info.url;
            task.fileName = info.fileName;
            task.dirPath = info.dirPath;
            task.gid = info.gid;
            task.total = info.total;
            task.type = info.type;
            tasks.add(task);
        }
        return tasks;
    }

    // ---- UI / device helpers ----

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight();
    }

    /** True when the window of the activity has a display cutout. */
    public static boolean hasNotch(Context context) {
        // Display cutouts are reported only from Android 9 (API 28); earlier versions always give
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        Activity activity = ActivityUtils.getActivityByContext(context);
        if (activity == null) return false;
        // Root insets are null until the decor view is attached, so an early call reports no
        // notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) return false;
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null;
    }

    public static boolean hasNavigationBar(Context context) {
        return BarUtils.isSupportNavBar();
    }

    public static boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected();
    }

    public static boolean isWifiEnabled() {
        return NetworkUtils.getWifiEnabled();
    }

    public static boolean isValidUrl(String url) {
        // Trims before matching against the platform's web URL pattern; null or empty input gives
        // false.
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static boolean isYoutubeUrl(String url) {
        // A plain substring test, so any string containing either host name matches.
        return url != null && (url.contains("youtube.com") || url.contains("youtu.be"));
    }

    /** Shares a page through the site's download link. */
    public static void share(Context context, String pageUrl) {
        // The text is the formatted share description, "#" and a line break, then
        // onlineDownloadUrl followed by the encoded page URL.
        String text = String.format(context.getString(R.string.share_description), "iFunDownloader") + "#\n"
                + DownloadConfig.onlineDownloadUrl + URLEncoder.encode(pageUrl);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "");
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Colours the first occurrence of the number in the text. */
    public static void highlightCount(TextView textView, int count) {
        highlightCounts(textView, count, -1);
    }

    /** Colours the first occurrence of each number (second one after the first; -1 = none). */
    public static void highlightCounts(TextView textView, int first, int second) {
        String text = textView.getText().toString();
        SpannableString span = new SpannableString(text);
        int color = textView.getResources().getColor(R.color.highlight_count);
        String a = String.valueOf(first);
        // Numbers are matched as plain substrings, so the first one may be found inside a longer
        // number.
        int start = text.indexOf(a);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + a.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (second >= 0) {
            String b = String.valueOf(second);
            // The second search starts after the first match so a copy inside the first number is
            // skipped. For example, "13 files, 3 selected" with 13 and 3 colours indices 0–1 and
            // then index 10, not the 3 inside 13.
            int from = start >= 0 ? start + a.length() : 0;
            int s2 = text.indexOf(b, from);
            if (s2 >= 0) {
                span.setSpan(new ForegroundColorSpan(color), s2, s2 + b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The span is built from the plain text, so any spans the view had before are dropped.
        textView.setText(span);
    }

    public static void showSnackbar(View root, Context context, String title, String desc, int startColor, int endColor,
                                    int type, int icon, View.OnClickListener listener) {
        showSnackbar(root, context, title, desc, startColor, endColor, type, icon, listener, null);
    }

    /**
     * Download result snackbar: gradient background from startColor to endColor; type 2 (finished)
     * has a play button (tv_snackbar_play, handled by listener) and dismisses itself.
     */
    public static void showSnackbar(View root, Context context, String title, String desc, int startColor, int endColor,
                                    int type, int icon, View.OnClickListener listener,
                                    BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
        // Only type 2 times out; other types stay until the content is tapped or code dismisses
        // them.
        Snackbar snackbar = Snackbar.make(root, "", type == 2 ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        // The default text and action views are removed and the padding cleared so the inflated
        // layout and its gradient fill the bar.
        layout.removeAllViews();
        layout.setPadding(0, 0, 0, 0);
        View content = LayoutInflater.from(context).inflate(R.layout.layout_download_snackbar, layout, false);
        content.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor}));
        ((TextView) content.findViewById(R.id.tv_snackbar_title)).setText(title);
        ((TextView) content.findViewById(R.id.tv_snackbar_desc)).setText(desc);
        View play = content.findViewById(R.id.tv_snackbar_play);
        play.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        play.setOnClickListener(v -> {
            snackbar.dismiss();
            if (listener != null) listener.onClick(v);
        });
        // Without a play button, a tap anywhere on the content dismisses the bar.
        if (type != 2) {
            content.setOnClickListener(v -> snackbar.dismiss());
        }
        layout.addView(content);
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }
}
