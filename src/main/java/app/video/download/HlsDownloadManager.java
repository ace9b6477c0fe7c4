/*
 * Downloads an HLS playlist as many small segment downloads handed to an RPC downloader, all keyed
 * by a task id. registerTask stores the task's callback and segment store and submits the playlist
 * fetch. fetchIndexStream saves index.m3u8 locally, rewriteIndexFile renames its segment lines and
 * fills tsNames, and addSubTasks reads tsNames to build, persist and start the segment records.
 * Each finished segment starts the next one not yet running, which keeps about five downloads busy
 * until remaining reaches zero. All state sits in static maps shared by IO, downloader, handler
 * and scheduler threads; a one-second scheduler turns bytes finished since its last tick into
 * speed and progress on the callback's VideoInfo.
 */
package app.video.download;

import android.text.TextUtils;

import app.cache.event.VideoSelection;
import app.common.util.FileUtils;
import app.common.util.StreamUtils;
import app.data.loader.DataLoader;
import app.download.task.Analytics;
import app.download.task.VideoDownloadCallback;
import app.media.util.VideoRepository;
import app.video.aria.AriaDownloadListener;
import app.download.aria.socket.AriaWebSocketListener;
import app.video.aria.rpc.client.AriaClient;
import app.download.aria.socket.rpc.AriaRpcMethods;
import app.video.download.model.SegmentTask;
import app.video.download.playlist.model.PlaylistInfo;
import app.video.download.thread.ThreadHelperHolder;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.data.TsFileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HlsDownloadManager {
    /**
     * Registered callbacks; code below casts each one to VideoDownloadCallback, so a callback of
     * another type fails at the cast.
     */
    public static volatile Map<Long, TaskCallback> taskCallbacks = new ConcurrentHashMap<>();
    /**
     * Segment store per task; most steps skip persisting and counting when it is absent.
     */
    public static volatile Map<Long, SegmentStore> taskInfos = new ConcurrentHashMap<>();
    /**
     * For each task, the segment record id mapped to the downloader gid of each running segment.
     * startTask uses an empty or absent map to decide between resuming and starting fresh.
     */
    public static volatile Map<Long, Map<Long, String>> subTasks = new ConcurrentHashMap<>();
    public static volatile Map<Long, Object> taskLocks = new ConcurrentHashMap<>();
    /**
     * Task state: 1 means running and 3 means paused; downloads and progress ticks act only on 1.
     */
    public static volatile Map<Long, Integer> taskStates = new ConcurrentHashMap<>();
    /**
     * Playlist segment line (trimmed) to its new local file name, written by rewriteIndexFile and
     * read then cleared by addSubTasks; it is one map for all tasks.
     */
    public static Map<String, String> tsNames = new HashMap<>();
    public static ScheduledExecutorService progressScheduler;
    public static final Object lock = new Object();
    /**
     * Bytes of segments finished since the last scheduler tick; the tick reads it as speed and
     * resets it to 0.
     */
    public static volatile Map<Long, Long> downloadedBytes = new ConcurrentHashMap<>();
    /**
     * Returns an open stream over the freshly saved index.m3u8, which the caller must close, or
     * null when the response is not successful or an IOException occurs. Any earlier index file is
     * deleted first, so a failed fetch leaves no stale index behind.
     */
    public static InputStream fetchIndexStream(String saveDir, String absoluteUrl) {
        try {
            FileUtils.touch(new File(saveDir, ".nomedia"));
        } catch (Exception ignored) {
        }
        InputStream indexStream = null;
        try {
            String indexPath = getIndexPath(saveDir);
            File savedFile = new File(indexPath);
            if (savedFile.exists()) {
                savedFile.delete();
            }
            OkHttpClient call = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(absoluteUrl);
            Response response = call.newCall(requestBuilder.build()).execute();

            if (response.isSuccessful()) {
                StreamUtils.writeBytes(indexPath, response.body().bytes());
                indexStream = new FileInputStream(savedFile);
            }

        } catch (IOException e) {
        }
        return indexStream;
    }

    /**
     * Returns false for an empty key URL, a non-successful response or an IOException. An existing
     * key file counts as success without a new request, so the key is fetched at most once per
     * directory.
     */
    public static boolean downloadKeyFile(String saveDir, String keyUrl) {
        if (!TextUtils.isEmpty(keyUrl)) {
            String keyPath = saveDir + File.separator + "key";
            File savedKeyFile = new File(keyPath);
            if (!savedKeyFile.exists()) {
                try {
                    OkHttpClient call = new OkHttpClient();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(keyUrl);
                    Response response = call.newCall(requestBuilder.build()).execute();
                    if (!response.isSuccessful()) {
                        return false;
                    }
                    StreamUtils.writeBytes(keyPath, response.body().bytes());
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Removes the persisted TsFileInfo rows for the task, built from its store's records; it needs
     * taskInfos still to hold the store, so callers run it before removing that entry.
     */
    public static void deleteTsInfos(long taskId) {
        SegmentStore segmentStore = taskInfos.get(taskId);
        if (segmentStore != null) {
            List<TsFileInfo> infos = Analytics.toTsFileInfos(segmentStore.findByGroupId(
                    taskId
            ));
            VideoRepository.boxStore.boxFor(TsFileInfo.class).remove(infos);
        }
    }
    /**
     * Marks the task running, then either resumes its known gids or, with no gids, starts up to
     * five unfinished segments with a new map. A posted callback then reports onComplete when the
     * store holds no records for the task, or onStart with the record count and first file name.
     */
    public static void startTask(long taskId) {
        taskStates.put(taskId, 1);
        Map<Long, String> subTaskMap = subTasks.get(taskId);

        if (subTaskMap != null && !subTaskMap.isEmpty()) {
            // Segments are already queued: resume them
            synchronized (getTaskLock(taskId)) {
                for (String gid : subTaskMap.values()) {
                    if (!TextUtils.isEmpty(gid)) {
                        try {
                            AriaClient.socket.send(AriaRpcMethods.unpause(gid));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else {
            // A new map is required here because downloadSegment records gids only into an
            // existing map.
            subTaskMap = new ConcurrentHashMap<>();
            subTasks.put(taskId, subTaskMap);
            SegmentStore segmentStore = taskInfos.get(taskId);
            if (segmentStore != null) {
                List<SegmentTask> pendingSegments = segmentStore.findUnfinished(taskId);
                int maxConcurrent = 5;
                int count = Math.min(pendingSegments.size(), maxConcurrent);
                for (int i = 0; i < count; i++) {
                    downloadSegment(pendingSegments.get(i));
                }
            }
        }

        TaskCallback callback = taskCallbacks.get(taskId);
        if (callback != null) {
            ThreadHelperHolder.handler.post(new Runnable() {
                public void run() {
                    if (callback != null) {
                        SegmentStore segmentStore = taskInfos.get(taskId);
                        if (segmentStore != null) {
                            List<SegmentTask> storedSegments = segmentStore.findByGroupId(taskId);
                            if (storedSegments == null || storedSegments.isEmpty()) {
                                ((VideoDownloadCallback) callback).onComplete();
                            } else {
                                ((VideoDownloadCallback) callback).onStart(storedSegments.size(), storedSegments.get(0).fileName);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets state 3 and force-pauses every known gid under the task lock. The gid map is kept, so a
     * later startTask resumes these gids instead of starting new ones; send errors are ignored per
     * gid.
     */
    public static void pauseTask(long taskId) {
        taskStates.put(taskId, 3);
        Map<Long, String> subTaskMap = subTasks.get(taskId);
        if (subTaskMap != null) {
            synchronized (getTaskLock(taskId)) {
                for (String gid : subTaskMap.values()) {
                    if (!TextUtils.isEmpty(gid)) {
                        try {
                            AriaClient.socket.send(AriaRpcMethods.forcePause(gid));
                            AriaWebSocketListener.startedGids.remove(gid);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts one segment through DataLoader and records its gid, unless the task has a state other
     * than 1. Its listener chains the next pending segment on completion, so concurrency stays
     * near the number started by startTask or addSubTasks.
     */
    public static void downloadSegment(SegmentTask task) {

        Integer state = taskStates.get(task.groupId);
        if (state != null && state != 1) {
            TaskCallback callback = HlsDownloadManager.taskCallbacks.get(task.groupId);
            if (callback != null) {
                ThreadHelperHolder.handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            VideoDownloadCallback downloadCallback = (VideoDownloadCallback) callback;
                        }
                    }
                });
            }
            return;
        }
        // The listener callbacks may run on the downloader's thread, so they only reach shared
        // state through the concurrent maps and the task lock.
        String gid = DataLoader.download(task.url, task.dirPath, task.fileName, new AriaDownloadListener() {
            @Override
            public void onStart(String gid) {
            }

            @Override
            public void onProgress(long total, long completed, long percentage) {
            }

            @Override
            public void onComplete() {
                if (task.type == 2) {
                    SegmentStore segmentStore = taskInfos.get(task.groupId);
                    if (segmentStore != null) {
                        // Position is reset to 0 before the finished record is written back over
                        // the stored TsFileInfo.
                        task.position = 0;
                        TsFileInfo info = Analytics.toTsFileInfo(task);
                        VideoRepository.boxStore.boxFor(TsFileInfo.class).put(info);
                        // Dropping the entry lets the search below treat this slot as free.
                        removeSubTask(task.groupId, task.id);
                    }
                }
                final TaskCallback callback = taskCallbacks.get(task.groupId);
                if (callback != null) {
                    final long finished;
                    SegmentStore segmentStore = taskInfos.get(task.groupId);
                    if (segmentStore != null) {
                        finished = segmentStore.countFinished(task.groupId);
                    } else {
                        finished = 0; // Handle null case
                    }
                    // Worked example: with total 12 and 5 records counted finished, remaining is
                    // 7, so the next segment not already in the gid map is started.
                    long remaining = task.total - finished;
                    File downloadedFile = new File(task.dirPath, task.fileName);
                    if (downloadedFile.exists()) {
                        Long bytes = downloadedBytes.get(task.groupId);
                        long currentBytes = bytes != null ? bytes : 0L;
                        // The finished file's size is summed per task, which the scheduler reports
                        // as bytes per tick.
                        currentBytes += downloadedFile.length();
                        downloadedBytes.put(task.groupId, currentBytes);
                    }
                    // remaining is 0 once every segment of the playlist is finished.
                    if (remaining == 0) {
                        ((VideoDownloadCallback) callback).onComplete();
                        // These rows are removed before taskInfos is cleared because deleteTsInfos
                        // reads the store from that map; taskStates and taskLocks keep their
                        // entries.
                        deleteTsInfos(task.groupId);
                        taskCallbacks.remove(task.groupId);
                        taskInfos.remove(task.groupId);
                        subTasks.remove(task.groupId);
                        downloadedBytes.remove(task.groupId);
                    } else {
                        String runningMessage = "RUNNING=" + (taskStates.get(task.groupId) == 1);
                        Integer state = taskStates.get(task.groupId);
                        if (state != null && state == 1 && segmentStore != null) {
                            // Only a running task with a store chains a new download; a paused
                            // task leaves its pending segments for startTask.
                            List<SegmentTask> pendingSegments = segmentStore.findUnfinished(task.groupId);
                            if (pendingSegments != null && !pendingSegments.isEmpty()) {
                                Map<Long, String> subTaskMap = subTasks.get(task.groupId);
                                if (subTaskMap != null) {
                                    // Start the first pending segment that is not already running
                                    for (SegmentTask segmentTask : pendingSegments) {
                                        if (!subTaskMap.containsKey(segmentTask.id)) {
                                            downloadSegment(segmentTask);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error reaches the callback only while the task is running, so errors from
                // segments still finishing after a pause are not reported.
                TaskCallback callback = taskCallbacks.get(task.groupId);
                Integer state = taskStates.get(task.groupId);
                if (state != null && state == 1 && callback != null) {
                    ((VideoDownloadCallback) callback).onError(errorCode, errorMessage);
                }

                // Any segment error pauses the task's segments and drops its whole gid map.
                // startTask then builds a new map and restarts up to 5 unfinished segments.
                pauseTask(task.groupId);
                subTasks.remove(task.groupId);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onCancel() {
            }
        });
        // The gid is recorded only after download returns, and addSubTask skips it if the map was
        // removed meanwhile.
        addSubTask(task.groupId, task.id, gid);
        if (task.type == 2) {
            // For type 2 segments the gid is stored on the record and persisted along with it.
            task.gid = gid;
            SegmentStore segmentStore = taskInfos.get(task.groupId);
            if (segmentStore != null) {
                TsFileInfo info = Analytics.toTsFileInfo(task);
                VideoRepository.boxStore.boxFor(TsFileInfo.class).put(info);
            }
        }
    }
    /**
     * Order: callback and store are registered before the fetch is submitted, and the state is set
     * and the one-second scheduler started after it. startProgressScheduler only creates a
     * scheduler once, so repeated calls share it.
     */
    public static void registerTask(long taskId, String indexUrl, String destPath, TaskCallback callback, SegmentStore fileCallback) {
        taskCallbacks.put(taskId, callback);
        taskInfos.put(taskId, fileCallback);
        ThreadUtils.executeByIo(new PlaylistFetchTask(destPath, indexUrl, taskId));
        taskStates.put(taskId, 1);
        startProgressScheduler();
    }

    /**
     * Builds one type 2 SegmentTask per playlist segment, all with total equal to the segment
     * count, and replaces the task's gid map and lock. Without a segment list nothing happens,
     * including no callback.
     */
    public static void addSubTasks(long taskId, PlaylistInfo playlist, String dstPath) {
        List<PlaylistInfo.Segment> segments = playlist.segments;
        if (segments != null && !segments.isEmpty()) {
            String baseUrl = playlist.baseUrl;
            Map<Long, String> subTaskMap = new ConcurrentHashMap<>();
            subTasks.put(taskId, subTaskMap);
            taskLocks.put(taskId, new Object());
            List<SegmentTask> segmentTasks = new ArrayList<>();
            for (int i = 0; i < segments.size(); i++) {
                PlaylistInfo.Segment segment = segments.get(i);
                // Each segment URI is resolved against the playlist base URL, so relative entries
                // become absolute.
                String url = DataLoader.resolveUrl(baseUrl, segment.uri).toString();
                // The file name comes from tsNames keyed by the segment URI, so rewriteIndexFile
                // must have run for this playlist; a URI missing from the map gives a null file
                // name.
                String fileName = tsNames.get(segment.uri);
                SegmentTask segmentTask = new SegmentTask();
                segmentTask.groupId = taskId;
                segmentTask.url = url;
                segmentTask.fileName = fileName;
                segmentTask.dirPath = dstPath;
                segmentTask.total = segments.size();
                segmentTask.type = 2;
                segmentTasks.add(segmentTask);
            }

            SegmentStore segmentStore = taskInfos.get(taskId);
            if (segmentStore != null) {
                List<TsFileInfo> infos = Analytics.toTsFileInfos(segmentTasks);
                // Putting the TsFileInfo list assigns their ids, which are copied back by index so
                // each SegmentTask id matches its stored row; without a store the ids stay unset.
                VideoRepository.boxStore.boxFor(TsFileInfo.class).put(infos);

                for (int i = 0; i < segmentTasks.size(); i++) {
                    segmentTasks.get(i).id = infos.get(i).id;
                }
            }
            // Cleared so the next playlist starts with an empty map.
            tsNames.clear();
            Integer state = taskStates.get(taskId);
            if (state != null && state == 1) {
                if (!segmentTasks.isEmpty()) {
                    TaskCallback callback = taskCallbacks.get(taskId);
                    if (callback != null) {
                        ThreadHelperHolder.handler.post(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    VideoDownloadCallback downloadCallback = (VideoDownloadCallback) callback;
                                    downloadCallback.onStart(segmentTasks.size(), segmentTasks.get(0).fileName);
                                }
                            }
                        });
                    }

                    // At most five segments start here; each completion starts one more.
                    int maxConcurrent = 5;
                    int count = Math.min(segmentTasks.size(), maxConcurrent);
                    for (int i = 0; i < count; i++) {
                        downloadSegment(segmentTasks.get(i));
                    }
                }
            } else {
                TaskCallback callback = taskCallbacks.get(taskId);
                if (callback != null) {
                    ThreadHelperHolder.handler.post(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                VideoDownloadCallback downloadCallback = (VideoDownloadCallback) callback;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Rewrites the saved index.m3u8 line by line: each line containing ".ts" becomes a local file
     * name, recorded in tsNames, and with modify set an EXT-X-KEY line has urlPrefix replaced with
     * "/key". Other lines are kept as they are.
     */
    public static void rewriteIndexFile(boolean modify, String urlPrefix, String saveDir) {
        File indexFile = new File(getIndexPath(saveDir));
        List<String> lines = null;
        if (indexFile.exists()) {
            BufferedReader reader = null;
            try {
                List<String> readLines = new ArrayList<>();
                reader = StreamUtils.isBlank((String) null)
                        ? new BufferedReader(new InputStreamReader(new FileInputStream(indexFile)))
                        : new BufferedReader(new InputStreamReader(new FileInputStream(indexFile), (String) null));
                int lineNumber = 1;
                String readLine;
                while ((readLine = reader.readLine()) != null && lineNumber <= Integer.MAX_VALUE) {
                    if (lineNumber >= 0 && lineNumber <= Integer.MAX_VALUE) {
                        readLines.add(readLine);
                    }
                    lineNumber++;
                }
                lines = readLines;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Give every segment a unique local file name and point the key URI at the local key file
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            String line = (String) lines.get(i);
            if (!TextUtils.isEmpty(line)) {
                String targetLine = null;
                if (line.contains(".ts")) {
                    int p = line.indexOf(".ts") + 3;
                    int start = line.substring(0, p).lastIndexOf("/") + 1;
                    if (p > 0) {
                        String tsName = line.substring(start, p);
                        String randomStr = "";
                        try {
                            Random random = new Random();
                            StringBuffer buffer = new StringBuffer();
                            for (int k = 0; k < 10; k++) {
                                // Ten random characters from these 62 letters and digits separate
                                // segments that share a name.
                                buffer.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                                        .charAt(random.nextInt(62)));
                            }
                            randomStr = buffer.toString();
                        } catch (Exception ignored) {
                        }
                        // Example: "seg1.ts" becomes "seg1_" plus the ten characters plus ".ts";
                        // replace removes every ".ts" in the name, not only the last.
                        targetLine = tsName.replace(".ts", "") + "_" + randomStr + ".ts";
                        // Names over 50 characters become the 32-digit hex MD5 of the new name,
                        // padded to two digits per byte, with no ".ts" suffix.
                        if (targetLine.length() > 50) {
                            try {
                                byte[] digest = MessageDigest.getInstance("md5").digest(targetLine.getBytes());
                                StringBuffer hex = new StringBuffer();
                                for (byte b : digest) {
                                    String part = Integer.toHexString(b & 0xff);
                                    if (part.length() == 1) {
                                        part = "0" + part;
                                    }
                                    hex.append(part);
                                }
                                targetLine = hex.toString();
                            } catch (NoSuchAlgorithmException e) {
                                targetLine = null;
                            }
                        }
                    }
                    // The key is the trimmed original line, which addSubTasks looks up by segment
                    // URI.
                    tsNames.put(line.trim(), targetLine);
                } else if (modify && !TextUtils.isEmpty(urlPrefix) && line.contains("EXT-X-KEY") && line.contains(urlPrefix)) {
                    targetLine = line.replace(urlPrefix, "/key");
                } else {
                    continue;
                }
                lines.set(i, targetLine);
            }
        }

        // The index is deleted and then rebuilt by appending each line with a newline, one writer
        // per line.
        FileUtils.delete(indexFile);

        for (String targetLine : lines) {
            targetLine = targetLine + "\n";
            BufferedWriter writer = null;
            if (targetLine != null) {
                if (StreamUtils.canWrite(indexFile)) {
                    try {
                        writer = new BufferedWriter(new FileWriter(indexFile, true));
                        writer.write(targetLine);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Returns the task's lock object, creating and storing one when none exists yet.
     */
    public static Object getTaskLock(long taskId) {
        Object lock = taskLocks.get(taskId);
        if (lock == null) {
            lock = new Object();
            taskLocks.put(taskId, lock);
        }
        return lock;
    }

    /**
     * Creates the scheduler on the first call only; it runs every 1000 ms starting at once.
     */
    public static void startProgressScheduler() {
        if (progressScheduler == null) {
            progressScheduler = Executors.newSingleThreadScheduledExecutor();
            progressScheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // Only tasks with a gid map are visited, so a finished task, whose map is
                    // removed, gets no more ticks.
                    for (final Long taskId : subTasks.keySet()) {
                        final TaskCallback callback = taskCallbacks.get(taskId);
                        final SegmentStore segmentStore = taskInfos.get(taskId);
                        Integer state = taskStates.get(taskId);
                        if (state != null && state == 1 && callback != null && segmentStore != null) {
                            final long count = segmentStore.countFinished(taskId);
                            // Bytes downloaded since the previous tick, used as the speed
                            Long bytes = downloadedBytes.get(taskId);
                            long speed = bytes != null ? bytes : 0L;
                            // Reset so each tick sees only bytes finished since the previous one;
                            // as ticks are one second apart, the sum is bytes per second.
                            downloadedBytes.put(taskId, 0L);
                            // A tick with no finished segment posts no update, so the shown speed
                            // and progress hold their last values.
                            if (speed > 0) {
                                final long speed1 = speed;
                                ThreadHelperHolder.handler.post(new Runnable() {
                                    public void run() {
                                        // a tick queued before the task finished must not mark it running again
                                        if (callback != null && taskCallbacks.get(taskId) == callback) {
                                            int currentCount = (int) count;
                                            VideoDownloadCallback downloadCallback = (VideoDownloadCallback) callback;
                                            VideoInfo info = downloadCallback.videoInfo;
                                            if (info.status != 1) {
                                                info.status = 1;
                                            }
                                            info = downloadCallback.videoInfo;
                                            info.currentTsCnt = currentCount;
                                            int currentTsCnt = info.currentTsCnt;
                                            // Size is estimated at 1,024,000 bytes per finished
                                            // segment, e.g. 7 segments give 7,168,000.
                                            info.currentSize = currentTsCnt * 1024000;
                                            int totalTsCnt = info.totalTsCnt;
                                            if (totalTsCnt > 0) {
                                                // Integer percentage, e.g. 7 of 20 segments gives
                                                // 35.
                                                info.progress = currentTsCnt * 100 / totalTsCnt;
                                            }
                                            info = downloadCallback.videoInfo;
                                            info.speed = speed1;
                                            long currentSpeed = info.speed;
                                            if (currentSpeed > 0L) {
                                                // Example: 13 segments left at a speed of 2,048,000
                                                // gives 13 × 1,024,000 / 2,048,000 = 6.
                                                info.remainingTime = (info.totalTsCnt - info.currentTsCnt) * 1024000
                                                        / currentSpeed;
                                            }
                                            VideoRepository.putVideo(downloadCallback.videoInfo);
                                            VideoSelection event = new VideoSelection();
                                            event.type = 1;
                                            info = downloadCallback.videoInfo;
                                            // The event's size field carries the video id.
                                            event.size = info.id;
                                            event.video = info;
                                            EventBus.getDefault().post(event);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Frees one segment's slot under the task lock so it cannot interleave with adds or pause and
     * resume loops.
     */
    public static void removeSubTask(long taskId, long fileId) {
        synchronized (getTaskLock(taskId)) {
            Map<Long, String> subTaskMap = subTasks.get(taskId);
            if (subTaskMap != null) {
                subTaskMap.remove(fileId);
            }
        }
    }

    /**
     * Adds the gid only when the task map exists, holds five or fewer entries and the gid is not
     * empty.
     */
    public static void addSubTask(long taskId, long fileId, String gid) {
        synchronized (getTaskLock(taskId)) {
            Map<Long, String> subTaskMap = subTasks.get(taskId);
            if (subTaskMap != null && subTaskMap.size() <= 5 && !TextUtils.isEmpty(gid)) {
                subTaskMap.put(fileId, gid);
            }
        }
    }

    /**
     * Removes the callback first, then passes every known gid to DataLoader.deleteFile and drops
     * the map under the lock. deleteTsInfos runs before taskInfos.remove because it needs the
     * store; taskStates, taskLocks and downloadedBytes keep their entries.
     */
    public static void removeTask(long taskId) {
        taskCallbacks.remove(taskId);
        Map<Long, String> subTaskMap = subTasks.get(taskId);
        if (subTaskMap != null) {
            synchronized (getTaskLock(taskId)) {
                for (String gid : subTaskMap.values()) {
                    if (!TextUtils.isEmpty(gid)) {
                        DataLoader.deleteFile(gid);
                    }
                }
                subTasks.remove(taskId);
            }
        }
        deleteTsInfos(taskId);

        taskInfos.remove(taskId);
    }

    /**
     * The index file is always index.m3u8 directly in saveDir.
     */
    public static String getIndexPath(String saveDir) {
        String indexFilePath = saveDir + File.separator + "index.m3u8";
        return indexFilePath;
    }

}
