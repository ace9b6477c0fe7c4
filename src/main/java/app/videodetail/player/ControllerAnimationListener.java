/*
 * Hides the controller's right container when a watched animation ends; start and repeat events
 * are ignored.
 */
package app.videodetail.player;

import android.view.View;
import android.view.animation.Animation;

import com.ralrilor.app.ivideo.ui.videoplayer.DetailsVideoController;

/**
 * 播放控制面板动画监听
 */
public class ControllerAnimationListener implements Animation.AnimationListener {
    public final DetailsVideoController controller;

    public ControllerAnimationListener(DetailsVideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Because this runs after the last frame, the container stays visible for the whole
        // animation.
        controller.rightContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
