/*
 * Background task that starts one download for a VideoInfo with a DownloadCallback attached. It
 * then stores the returned gid, clears addNewDownloadTask, sets status 1 and saves the record. It
 * serves both phases of a two-part download, choosing the target file from hdVideoType.
 */
package app.download.task;

import android.text.TextUtils;

import app.data.loader.DataLoader;
import app.media.util.VideoRepository;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.data.VideoInfo;

import java.io.File;

public final class DownloadTask extends ThreadUtils.SimpleTask<Object> {
    public final VideoInfo videoInfo;

    @Override
    public Object doInBackground() {
        boolean isHdVideo = videoInfo.hdVideoType == 0;
        // isHdVideo is true in phase 0, which targets path; later phases target audioPath. An
        // empty target falls back to Analytics.getDefaultPath.
        String path = TextUtils.isEmpty(isHdVideo
                ? videoInfo.path
                : videoInfo.audioPath)
                ? Analytics.getDefaultPath(videoInfo)
                : isHdVideo
                ? videoInfo.path
                : videoInfo.audioPath;
        String filePath = new File(path).getName();
        // The target must have a parent directory, because fileDir is dereferenced on the next
        // line.
        File fileDir = new File(path).getParentFile();

        videoInfo.gid = DataLoader.download(videoInfo.url, fileDir.getAbsolutePath(),
                filePath, new DownloadCallback(videoInfo));
        videoInfo.addNewDownloadTask = false;
        videoInfo.status = 1;
        VideoRepository.putVideo(videoInfo);

        return null;
    }

    public DownloadTask(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void onSuccess(Object result) {
    }
}
