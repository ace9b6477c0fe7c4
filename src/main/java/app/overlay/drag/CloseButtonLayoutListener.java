package app.overlay.drag;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ralrilor.common.videoplayer.ui.overlay.FloatPlayerView;

/**
 * Keeps the close button's bounds in the float view, so touches on it are not taken for a drag.
 */
public class CloseButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FloatPlayerView playerView;
    public final ImageView closeView;

    public CloseButtonLayoutListener(FloatPlayerView playerView, ImageView closeView) {
        this.playerView = playerView;
        this.closeView = closeView;
    }

    @Override
    public void onGlobalLayout() {
        playerView.viewLeft = closeView.getX();
        playerView.viewTop = closeView.getY();
        playerView.viewWidth = closeView.getWidth();
        playerView.viewHeight = closeView.getHeight();
    }
}
