package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler that download callbacks are posted to.
 */
public final class MainThread {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
