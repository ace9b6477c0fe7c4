package app.download.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.cache.event.VideoSelection;
import app.cache.record.FileRecord;
import app.media.util.VideoRepository;
import app.video.download.TaskCallback;

import b.r.w;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.CollectActivity;
import com.ralrilor.app.ivideo.ui.activity.HistoryActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;

import h.a.b.c_2;

import java.io.File;

/**
 * Completion handler for segmented downloads. It records the result and posts the same events as
 * DownloadCallback, but has no mux step.
 */
public final class VideoDownloadCallback implements TaskCallback {
    public final VideoInfo videoInfo;

    public VideoSelection listener;

    @Override
    public void onComplete() {
        this.videoInfo.status = 2;
        this.videoInfo.finishTime = System.currentTimeMillis();

        VideoRepository.save(this.videoInfo);
        Analytics.reportComplete(this.videoInfo);

        this.listener.type = 3;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        c_2.b().b(this.listener);

        FileRecord newRecord = new FileRecord();
        newRecord.status = 1;
        newRecord.size = this.videoInfo.id;
        newRecord.name = this.videoInfo.title;
        // With no usable activity, the FileRecord post, the media scan and reportStatus are all
        // skipped.
        Activity currentActivity = w.j();
        if (currentActivity == null ||
                currentActivity.isDestroyed() ||
                currentActivity.isFinishing()) return;

        // From the main screens, the record is posted twice, first with type 0 and then with type
        // 1.
        if (currentActivity instanceof MainActivity || currentActivity instanceof MainActivity2) {
            newRecord.type = 0;
            c_2.b().b(newRecord);

            String pageUrl = videoInfo.pageUrl;
            newRecord.type = 1;
            c_2.b().b(newRecord);
        } else if (currentActivity instanceof CollectActivity) {
            newRecord.type = 2;
            c_2.b().b(newRecord);
        } else if (currentActivity instanceof HistoryActivity) {
            newRecord.type = 3;
            c_2.b().b(newRecord);
        }

        if (!this.videoInfo.isM3u8) {
            String videoPath = this.videoInfo.path;

            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(new File(videoPath));
            intent.setData(uri);
            currentActivity.sendBroadcast(intent);
        }

        Analytics.reportStatus(this.videoInfo, 1);
    }

    @Override
    public void onError(int code, String message) {
        String logMessage = "onError errorCode=" + code + ", errorMessage=" + message;
        // Unlike DownloadCallback, this does not set addNewDownloadTask.
        this.videoInfo.failedCnt++;
        this.videoInfo.status = 4;
        VideoRepository.save(this.videoInfo);
        this.listener.type = 2;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        c_2.b().b(this.listener);

        Analytics.reportError(this.videoInfo, code, message);
    }

    public VideoDownloadCallback(VideoInfo info) {
        videoInfo = info;
        listener = new VideoSelection();
    }

    @Override
    public void onStart(int count, String ts0name) {
        String message = "onStart totalCount=" + count;
        // Only the first start with segments sets the totals. A resumed task whose totalSize is
        // already set keeps its values.
        if (count > 0 && videoInfo.totalSize == 0) {
            videoInfo.totalTsCnt = count;
            //默认ts文件大小为1mb
            videoInfo.totalSize = count * 1024000L;
            videoInfo.ts0Name = ts0name;
            if (videoInfo.status != 1) {
                videoInfo.status = 1;
            }
            VideoRepository.save(videoInfo);
        }

        this.listener.type = 0;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        c_2.b().b(this.listener);
    }

}
