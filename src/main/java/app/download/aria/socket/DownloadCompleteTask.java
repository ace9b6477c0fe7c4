package app.download.aria.socket;

import app.download.aria.LogBuilder;

/**
 * Runs onComplete on the main thread; the listener argument is not kept.
 */
public class DownloadCompleteTask implements Runnable {
    public final LogBuilder task;

    public DownloadCompleteTask(AriaWebSocketListener listener, LogBuilder task) {
        this.task = task;
    }

    @Override public void run() {
        LogBuilder task = this.task;
        if (task != null) {
            task.onComplete();
        }
    }
}
