/*
 * Progress events fill in sizes, speed and remaining time, and each one is saved through
 * VideoRepository. On completion the same VideoInfo is either requeued for its audioUrl or muxed
 * and then finished. hdVideoType tracks the phase: 0 while the video downloads, 1 once the audio
 * is requeued, and 2 after the audio size has been added. One VideoSelection is refilled for every
 * posted event, with type 0 for start, 1 for progress, 2 for error and 3 for complete. status
 * becomes 0 on requeue, 2 on completion and 4 on failure.
 */
package app.download.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.cache.event.VideoSelection;
import app.cache.record.FileRecord;
import app.media.muxer.ChunkReader;
import app.media.muxer.OutputWriter;
import app.media.muxer.RandomAccessStream;
import app.media.muxer.WriteChecker;
import app.media.util.DisCleanupPopup;
import app.media.util.VideoRepository;
import app.notification.NotificationHelper;
import app.video.aria.AriaDownloadListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.postprocessing.Mp4FromDashMuxer;
import com.ralrilor.app.ivideo.ui.postprocessing.Postprocessing;
import com.ralrilor.app.ivideo.ui.postprocessing.WebMMuxer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Turns downloader events into VideoInfo state changes, saved records and events posted through
 * EventBus. When a separate audio URL exists, the video and audio are downloaded in turn and then muxed
 * into one file.
 */
public final class DownloadCallback implements AriaDownloadListener {
    /**
     * The record that every callback changes in place and saves with VideoRepository.putVideo.
     */
    public final VideoInfo videoInfo;

    /**
     * The same object is refilled and reposted for each event, so a subscriber that keeps the
     * reference will see its fields change at the next event.
     */
    public VideoSelection listener;

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Sets addNewDownloadTask, the flag that DownloadTask clears after it starts a download.
        // It also counts the failure and sets status 4 before the type 2 event and the error
        // report.
        this.videoInfo.addNewDownloadTask = true;
        this.videoInfo.failedCnt++;
        this.videoInfo.status = 4;
        VideoRepository.putVideo(this.videoInfo);
        this.listener.type = 2;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);
        Analytics.reportError(this.videoInfo, errorCode, errorMessage);
        // aria2 error 9: not enough disk space, so the storage cleanup is offered
        if (errorCode == 9) DisCleanupPopup.INSTANCE.show(ActivityUtils.getTopActivity());
    }

    @Override
    public void onComplete() {
        // This is the first completion of a two-part download: the video is done, so the record is
        // pointed at audioUrl, moved to phase 1 and reset to status 0 instead of being finished.
        // DownloadTask then targets audioPath because hdVideoType is no longer 0.
        if (!TextUtils.isEmpty(this.videoInfo.audioUrl) &&
                this.videoInfo.hdVideoType == 0) {
            this.videoInfo.url = this.videoInfo.audioUrl;
            this.videoInfo.hdVideoType = 1;
            this.videoInfo.addNewDownloadTask = true;
            this.videoInfo.status = 0;
            VideoRepository.putVideo(this.videoInfo);
            Analytics.startDownload(this.videoInfo);
            return;
        }

        // This is the second completion of a two-part download. failed stays true unless the muxer
        // returns -1, which includes the cases of an empty path, an empty audioPath or a missing
        // source file.
        if (!TextUtils.isEmpty(this.videoInfo.audioUrl)) {
            boolean failed = true;
            String algorithm = "mp4D-mp4";
            Postprocessing postprocessing;
            // The algorithm string selects the muxer. With "mp4D-mp4" the Mp4FromDashMuxer branch
            // runs, and any name outside the switch throws UnsupportedOperationException.
            switch (algorithm) {
                case "WebM": {
                    postprocessing = new WebMMuxer();
                    break;
                }

                case "mp4D-mp4": {
                    postprocessing = new Mp4FromDashMuxer();
                    break;
                }

                default:
                    throw new UnsupportedOperationException("Unimplemented post-processing algorithm: " + algorithm);
            }

            File tempDir = new File(Environment.getExternalStorageDirectory() + "/Download/DownloadTemp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            // A random number below 100000 is combined with System.nanoTime() to keep the temp
            // file names of different mux runs apart.
            int random = (int) (Math.random() * 100000);
            postprocessing.tempFile = new File(tempDir, random + "_" + System.nanoTime() + ".tmp");

            if (!TextUtils.isEmpty(this.videoInfo.path) &&
                    !TextUtils.isEmpty(this.videoInfo.audioPath)) {
                File videoSource = new File(this.videoInfo.path);
                File audioSource = new File(this.videoInfo.audioPath);
                if (videoSource.exists() && audioSource.exists()) {
                    ChunkReader[] remuxWorkers = new ChunkReader[2];

                    // offsets[0] is the audio size capped at 150L << 20 bytes (157286400).
                    // offsets[1] adds the video size, and outputLength sums both offsets. For
                    // example, 10 MiB of audio and 100 MiB of video give 10, 110 and 120 MiB.
                    postprocessing.offsets[0] = Math.min(audioSource.length(), 150L << 20);
                    postprocessing.offsets[1] = postprocessing.offsets[0] + videoSource.length();
                    postprocessing.outputLength = postprocessing.offsets[0] + postprocessing.offsets[1];

                    OutputWriter localWriter = null;
                    try {
                        // createOutputFile builds the target from the title and both sources. A
                        // null or absent result skips muxing and leaves failed true.
                        File mediaFile = postprocessing.createOutputFile(this.videoInfo.title, videoSource, audioSource);
                        if (mediaFile != null && mediaFile.exists()) {
                            // Each reader gets its own stream on the output file, resized to
                            // outputLength first. Reader 0 spans offsets[0] to offsets[1], and
                            // reader 1 spans offsets[1] to the length of its stream, read after
                            // the resize.
                            for (int i = 0; i < remuxWorkers.length; ++i) {
                                RandomAccessStream workerFile = new RandomAccessStream(mediaFile);
                                workerFile.file.setLength(postprocessing.outputLength);
                                if (i == 0) {
                                    remuxWorkers[0] = new ChunkReader(workerFile, postprocessing.offsets[0], postprocessing.offsets[1]);
                                } else {
                                    remuxWorkers[1] = new ChunkReader(workerFile, postprocessing.offsets[1], workerFile.length());
                                }
                            }

                            // Every reader is prepared before WriteChecker and OutputWriter are
                            // built over them.
                            for (ChunkReader remuxWorker : remuxWorkers) {
                                remuxWorker.prepare();
                            }

                            WriteChecker manager = new WriteChecker(postprocessing, remuxWorkers);
                            // The writer uses its own stream on the same output file, plus the
                            // temp file, and WriteChecker ties it to both readers.
                            RandomAccessStream localFile = new RandomAccessStream(mediaFile);
                            localFile.file.setLength(postprocessing.outputLength);
                            localWriter = new OutputWriter(localFile, postprocessing.tempFile, manager);
                            // -1 means the muxing finished without error
                            if (postprocessing.process(localWriter, remuxWorkers) == -1) {
                                // The record is saved with the muxed path before the two source
                                // files are deleted.
                                localWriter.finish();
                                this.videoInfo.path = mediaFile.getPath();
                                VideoRepository.putVideo(this.videoInfo);
                                videoSource.delete();
                                audioSource.delete();
                                failed = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This block runs after success, failure or an exception. It closes any
                        // reader that was created and not yet closed, closes the writer and
                        // deletes the temp file. The sources are deleted only on success, so a
                        // failed mux keeps them.
                        for (ChunkReader remuxWorker : remuxWorkers) {
                            if (remuxWorker != null && !remuxWorker.isClosed()) {
                                remuxWorker.close();
                            }
                        }

                        if (localWriter != null)
                            localWriter.close();
                        if (postprocessing.tempFile != null) {
                            postprocessing.tempFile.delete();
                            postprocessing.tempFile = null;
                        }
                    }
                }
            }

            // A failed mux is recorded like onError (status 4, failedCnt, addNewDownloadTask and a
            // type 2 event), but it makes no error report and shows no disk cleanup prompt.
            if (failed) {
                this.videoInfo.addNewDownloadTask = true;
                this.videoInfo.failedCnt++;
                this.videoInfo.status = 4;
                VideoRepository.putVideo(this.videoInfo);
                this.listener.type = 2;
                this.listener.size = this.videoInfo.id;
                this.listener.video = this.videoInfo;
                EventBus.getDefault().post(this.listener);
                return;
            }
        }

        // Single-file downloads and successful muxes both reach this common completion path.
        this.videoInfo.status = 2;
        this.videoInfo.finishTime = System.currentTimeMillis();
        try {
            // When the path names an existing file, its real length replaces the totalSize built
            // up in onProgress. An exception keeps the old value.
            File videoFile = FileUtils.getFileByPath(this.videoInfo.path);
            if (videoFile != null &&
                    videoFile.exists() &&
                    videoFile.isFile()) {
                this.videoInfo.totalSize = videoFile.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoRepository.putVideo(this.videoInfo);
        Analytics.reportComplete(this.videoInfo);
        // This is Utils.getApp() rather than the current activity, so it runs even when no screen is
        // showing.
        NotificationHelper.updateNotification(Utils.getApp(), this.videoInfo, true);
        this.listener.type = 3;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);

        // The record is built before the activity check, and it is posted with type 0 only when
        // the top activity is MainActivity2.
        FileRecord newRecord = new FileRecord();
        newRecord.status = 1;
        newRecord.size = this.videoInfo.id;
        newRecord.name = this.videoInfo.title;

        Activity activity = ActivityUtils.getTopActivity();
        // With no live top activity the method returns here, so the record post, the media scan
        // broadcast and the final status report are all skipped.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        // FileRecord.type tells listeners which screen was in front: 0 main (search, favourites
        // and history are fragments of MainActivity2 now).
        if (activity instanceof MainActivity2) {
            newRecord.type = 0;
            EventBus.getDefault().post(newRecord);
        }

        // A non-M3U8 file gets a MEDIA_SCANNER_SCAN_FILE broadcast so that the media store indexes
        // it.
        if (!this.videoInfo.isM3u8) {
            String sdCard = this.videoInfo.path;

            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri data = Uri.fromFile(new File(sdCard));
            intent.setData(data);
            activity.sendBroadcast(intent);
        }
        Analytics.reportStatus(this.videoInfo, 1);
    }

    /**
     * Each callback owns a new VideoSelection, so events from different downloads never share one
     * object.
     */
    public DownloadCallback(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.listener = new VideoSelection();
    }

    @Override
    public void onPending() {

    }

    @Override
    public void onProgress(long totalSize, long currentSize, long speed) {
        // The first positive total sets the size of the current file. In phase 1, the next
        // positive total is added once and moves the phase to 2: an 80 MB video plus 20 MB of
        // audio gives 100 MB.
        if (totalSize > 0 && this.videoInfo.totalSize == 0) {
            this.videoInfo.totalSize = totalSize;
        } else if ((totalSize > 0) &&
                (this.videoInfo.hdVideoType == 1)) {
            this.videoInfo.hdVideoType = 2;
            this.videoInfo.totalSize += totalSize;
        }
        // Integer division gives a whole percentage, so 50 of 200 bytes gives 25. The step is
        // skipped while totalSize is 0, which avoids dividing by zero.
        if (this.videoInfo.totalSize > 0) {
            this.videoInfo.progress = (int) (this.videoInfo.currentSize * 100 / this.videoInfo.totalSize);
        }

        this.videoInfo.speed = speed;
        // remainingTime changes only while speed is positive, so a stalled download keeps its
        // previous estimate.
        if (this.videoInfo.speed > 0) {
            this.videoInfo.remainingTime = (this.videoInfo.totalSize - currentSize) / this.videoInfo.speed;
        }
        // In the audio phases, currentSize counts the finished video file plus the audio bytes so
        // far, so an 80 MB video and 5 MB of audio give 85 MB. If the video file is missing, the
        // old value stays.
        if (this.videoInfo.hdVideoType == 0) {
            this.videoInfo.currentSize = currentSize;
        } else {
            File videoFile = new File(this.videoInfo.path);
            if (videoFile.exists()) {
                this.videoInfo.currentSize = videoFile.length() + currentSize;
            }
        }
        // Each progress tick saves the record and posts a type 1 event.
        VideoRepository.putVideo(this.videoInfo);
        this.listener.type = 1;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);
    }

    @Override
    public void onStart(String filePath) {
        // Posts a type 0 event and leaves the record unchanged and unsaved.
        this.listener.type = 0;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);
    }

    @Override
    public void onStop() {
    }
}
