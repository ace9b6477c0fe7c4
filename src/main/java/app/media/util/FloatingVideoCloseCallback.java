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
     * A tap puts the video back and opens its page before the window is dismissed. destroy runs
     * even when no window exists.
     */
    @Override
    public void onFloatViewClick() {
        manager.onFloatViewClick(videoView);
        if (FloatWindowManager.get() != null) {
            FloatWindowManager.get().dismiss();
        }
        FloatWindowManager.destroy();
    }
}
