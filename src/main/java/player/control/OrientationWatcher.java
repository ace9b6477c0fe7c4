/*
 * Forwards device orientation readings to an optional callback and drops any reading that comes
 * within 300 ms of the last accepted one. lastChangeTime updates after each accepted reading, even
 * when no callback is set. Example: readings at 0, 200 and 350 ms pass, drop and pass, since 350
 * minus 0 is at least 300.
 */
package player.control;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationWatcher extends OrientationEventListener {
    public static final String TAG = OrientationWatcher.class.getSimpleName();
    public OrientationCallback callback;
    public long lastChangeTime;

    public OrientationWatcher(Context context) {
        super(context);
    }


    @Override
    public void onOrientationChanged(int orientation) {
        long tempTime = System.currentTimeMillis();
        // 间隔过短时忽略
        if (tempTime - lastChangeTime < 300) {
            return;
        }
        // The field is read once, so the null check and the call see the same object.
        OrientationCallback callback = this.callback;
        if (callback != null) {
            callback.onOrientation(orientation);
        }
        lastChangeTime = tempTime;
    }

    public interface OrientationCallback {
        void onOrientation(int orientation);
    }
}
