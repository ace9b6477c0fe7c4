package lib.crash.report;

import android.util.Log;

/**
 * Reports a caught playback failure; here it goes to the log.
 */
public class CrashReporter {
    public static void report(Exception e) {
        // Only logs: nothing is rethrown, so the caller carries on after reporting.
        Log.e("CrashReporter", "report", e);
    }
}
