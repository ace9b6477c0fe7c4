/*
 * When the shared animator ends, this strips the animator's listeners and nulls state.animator so
 * later touches see no running animation, then reports onFinished to the player listener.
 */
package app.overlay.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DragEndListener extends AnimatorListenerAdapter {
	public final FloatDragState state;

	@Override
	public void onAnimationEnd(Animator animation) {
		state.animator.removeAllUpdateListeners();
		state.animator.removeAllListeners();
		state.animator = null;
		if (state.config.playerListener != null) {
			state.config.playerListener.onFinished();
		}
	}

	public DragEndListener(FloatDragState state) {
		this.state = state;
	}
}
