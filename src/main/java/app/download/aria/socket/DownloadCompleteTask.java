/*
 * A main-thread task that calls onComplete on the stored listener; the listener argument passed to
 * the constructor is not kept.
 */
package app.download.aria.socket;

import app.video.aria.AriaDownloadListener;

public class DownloadCompleteTask implements Runnable {
    public final AriaDownloadListener task;

    public DownloadCompleteTask(AriaWebSocketListener listener, AriaDownloadListener task) {
        this.task = task;
    }

    @Override public void run() {
        AriaDownloadListener task = this.task;
        if (task != null) {
            task.onComplete();
        }
    }
}
