/*
 * TaskCallback for segment-based downloads that follows DownloadCallback's event handling for one
 * VideoInfo. onStart seeds the segment count and an estimated size, onComplete marks status 2 and
 * sends notifications, and onError marks status 4. Each event refills and reposts the single
 * VideoSelection made in the constructor, with type 0 for start, 2 for error and 3 for complete.
 */
package app.download.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.cache.event.VideoSelection;
import app.cache.record.FileRecord;
import app.media.util.VideoRepository;
import app.notification.NotificationHelper;
import app.video.download.TaskCallback;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public final class VideoDownloadCallback implements TaskCallback {
    public final VideoInfo videoInfo;

    public VideoSelection listener;

    @Override
    public void onComplete() {
        // totalSize keeps the estimate from onStart, because no file length is measured here.
        this.videoInfo.status = 2;
        this.videoInfo.finishTime = System.currentTimeMillis();

        VideoRepository.putVideo(this.videoInfo);
        Analytics.reportComplete(this.videoInfo);
        NotificationHelper.updateNotification(Utils.getApp(), this.videoInfo, true);

        this.listener.type = 3;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);

        FileRecord newRecord = new FileRecord();
        newRecord.status = 1;
        newRecord.size = this.videoInfo.id;
        newRecord.name = this.videoInfo.title;
        Activity currentActivity = ActivityUtils.getTopActivity();
        // With no live top activity, the FileRecord posts, the media scan and the status report
        // are all skipped.
        if (currentActivity == null ||
                currentActivity.isDestroyed() ||
                currentActivity.isFinishing()) return;

        // On MainActivity2 the same FileRecord object is posted twice, first with type 0 and then
        // with type 1.
        if (currentActivity instanceof MainActivity2) {
            newRecord.type = 0;
            EventBus.getDefault().post(newRecord);

            String pageUrl = videoInfo.pageUrl;
            newRecord.type = 1;
            EventBus.getDefault().post(newRecord);
        }

        // Only non-M3U8 downloads get a media scanner broadcast for their path.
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
        // addNewDownloadTask is left unchanged here, unlike in DownloadCallback.onError.
        this.videoInfo.failedCnt++;
        this.videoInfo.status = 4;
        VideoRepository.putVideo(this.videoInfo);
        this.listener.type = 2;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);

        Analytics.reportError(this.videoInfo, code, message);
    }

    public VideoDownloadCallback(VideoInfo info) {
        videoInfo = info;
        listener = new VideoSelection();
    }

    @Override
    public void onStart(int count, String ts0name) {
        // The estimate is seeded only on a start with segments while totalSize is still 0; for
        // example, 150 segments give 153600000 bytes. Later starts skip the save but still post a
        // type 0 event.
        if (count > 0 && videoInfo.totalSize == 0) {
            videoInfo.totalTsCnt = count;
            //默认ts文件大小为1mb
            videoInfo.totalSize = count * 1024000L;
            videoInfo.ts0Name = ts0name;
            if (videoInfo.status != 1) {
                videoInfo.status = 1;
            }
            VideoRepository.putVideo(videoInfo);
        }

        this.listener.type = 0;
        this.listener.size = this.videoInfo.id;
        this.listener.video = this.videoInfo;
        EventBus.getDefault().post(this.listener);
    }

}
