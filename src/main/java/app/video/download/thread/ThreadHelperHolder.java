package app.video.download.thread;

import android.os.Handler;

import app.util.MainThread;

/**
 * The main-thread handler of the HLS download (the one in MainThread).
 */
public final class ThreadHelperHolder {
    /**
     * The same instance as MainThread.mainHandler, so both post to one queue.
     */
    public static final Handler handler = MainThread.mainHandler;
}
