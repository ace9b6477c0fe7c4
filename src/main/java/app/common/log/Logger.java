package app.common.log;

import android.util.Log;

/**
 * Debug log of the download engine.
 */
public final class Logger {
    public static void log(String message) {
        // Every line goes under the tag "Aria", so the engine's output can be filtered by that tag
        // in logcat.
        Log.d("Aria", message);
    }
}
