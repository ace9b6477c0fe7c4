/*
 * Callback that receives the Surface when the rendering surface changes.
 */
package player.listener;

import android.view.Surface;

public interface SurfaceListener {
    void onSurfaceChanged(Surface surface);
}
