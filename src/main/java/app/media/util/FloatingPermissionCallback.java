/*
 * Reacts to the outcome of the overlay permission request: each outcome is logged as an analytics
 * event, and only a grant goes on to ask the manager to show the floating window for the held
 * video view.
 */
package app.media.util;

import android.content.Context;

import app.download.task.Analytics;
import app.overlay.drag.PermissionCallback;

import com.ralrilor.common.videoplayer.ui.VideoView;

public class FloatingPermissionCallback implements PermissionCallback {
    
    public final FloatingVideoManager manager;
    public final Context context;
    public final VideoView videoView;
    
    public FloatingPermissionCallback(FloatingVideoManager manager,Context context,VideoView videoView) {
        this.manager = manager;
        this.context = context;
        this.videoView = videoView;
    }
    
    @Override
    public void onPermissionRefused() {
        Analytics.logEvent(context,"floating_video_permission_refused");
    }
    
    @Override
    public void onSuccess() {
        Analytics.logEvent(context,"floating_video_permission_granted");
        // Logging runs first, so the grant is recorded even if showing the window fails.
        manager.showFloatWindow(context, videoView);
    }
}
