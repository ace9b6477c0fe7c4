package app.media.util;

import app.overlay.drag.FloatWindowManager;
import app.overlay.drag.MarkerTag;

import com.ralrilor.common.videoplayer.ui.VideoView;

public class FloatingVideoCloseCallback implements MarkerTag {
    
    public final FloatingVideoManager manager;
    public final VideoView videoView;
    
    
    public FloatingVideoCloseCallback(FloatingVideoManager manager,VideoView videoView) {
        this.manager = manager;
        this.videoView = videoView;
    }
    
    /**
     * Playback leaves floating mode before the window is dismissed. destroy runs even when no
     * window exists.
     */
    @Override
    public void onFloatingClosed() {
        FloatingVideoManager.exitFloatingVideo(manager,videoView);
        if (FloatWindowManager.getFloatWindow() != null) {
            FloatWindowManager.getFloatWindow().dismiss();
        }
        FloatWindowManager.destroy();
    }
}
