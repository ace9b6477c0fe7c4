/*
 * Shows two marker views on the scan screen in turn as an animation runs. On each frame, the
 * animated value decides whether point1 and point2 are visible.
 */
package app.ui.listener;

import android.animation.ValueAnimator;
import android.view.View;

import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;

public class ScanAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScanFragment fragment;

    public ScanAnimatorListener(ScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs the animator to produce Float values, as a ValueAnimator built with
        // ofFloat does.
        float v = (float) animation.getAnimatedValue();

        // Both ranges are open. point2 shows only strictly between 310 and 359, and point1 only
        // strictly between 120 and 200. For example, 150 shows point1 and hides point2, while
        // exactly 310 hides both.
        if (v > 310 && v < 359.0F) {
            fragment.point2.setVisibility(View.VISIBLE);
        } else {
            fragment.point2.setVisibility(View.INVISIBLE);
        }

        if (v > 120 && v < 200.0F) {
            fragment.point1.setVisibility(View.VISIBLE);
        } else {
            fragment.point1.setVisibility(View.INVISIBLE);
        }
    }
}
