/*
 * Runs as a ThreadUtils background task that deletes the file or directory at a video's path; the
 * delete result is dropped and onSuccess does nothing.
 */
package app.download.task;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.data.VideoInfo;

import com.blankj.utilcode.util.FileUtils;

public final class DeleteVideoTask extends ThreadUtils.SimpleTask {
    public final VideoInfo videoInfo;

    public DeleteVideoTask(final VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public Object doInBackground() {
        FileUtils.delete(videoInfo.path);
        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }
}
