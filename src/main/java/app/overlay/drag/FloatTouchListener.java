/*
 * Drags the floating view with the finger and, on release, decides whether the touch was a click
 * and may animate the view to a resting place. It shares FloatDragState with the other drag
 * classes: this listener stores the down and up points, the click flag and the running animator
 * there, and cancels that animator when a new touch begins. Position changes go to
 * config.playerListener both while dragging and on each animation frame.
 */
package app.overlay.drag;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.download.task.Analytics;
import app.media.util.FloatingVideoCloseCallback;
import com.ralrilor.common.videoplayer.ui.overlay.FloatPlayerView;

public class FloatTouchListener implements View.OnTouchListener {
	/**
	 * Holds the raw point of the previous event, not the gesture start, because every MOVE
	 * overwrites it.
	 */
	public float touchStartX;
	public float touchStartY;
	public int targetX;
	public int targetY;
	public float deltaX;
	public float deltaY;
	public final FloatDragState state;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				state.downRawX = event.getRawX();
				state.downRawY = event.getRawY();
				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				// Stopping a running snap animation first keeps it from pulling the view away from
				// the finger during the new drag.
				if (state.animator != null && state.animator.isRunning()) {
					state.animator.cancel();
				}
				state.clicked = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta runs from the previous event and is added to the view's current
				// position: raw x going from 100 to 112 with view x at 300 gives targetX 312.
				deltaX = event.getRawX() - touchStartX;
				deltaY = event.getRawY() - touchStartY;
				targetX = (int) (state.floatView.getX() + deltaX);
				targetY = (int) (state.floatView.getY() + deltaY);
				state.floatView.setPosition(targetX, targetY);
				if (state.config.playerListener != null) {
					state.config.playerListener.onPositionChanged(targetX, targetY);
				}
				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				state.upRawX = event.getRawX();
				state.upRawY = event.getRawY();
				// A touch counts as a click only if both axes moved less than clickSlop between
				// down and up; with a slop of 10, a move of 4 and 6 pixels is a click, and 12 and
				// 0 is not.
				state.clicked =
						Math.abs(state.upRawX - state.downRawX) < state.clickSlop && Math.abs(state.upRawY - state.downRawY) < state.clickSlop;
				if (state.clicked && ((FloatPlayerView) state.getView()).controller != null) {
					if (((FloatPlayerView) state.getView()).controller.callback != null) {
						((FloatingVideoCloseCallback) ((FloatPlayerView) state.getView()).controller.callback).onFloatViewClick();
					}
				}
				// Any other moveType value leaves the view where it was released.
				switch (state.config.moveType) {
					case 4:
						// animate back to the configured snap point
						PropertyValuesHolder xHolder =
								PropertyValuesHolder.ofInt("x", state.floatView.getX(), state.config.snapX);
						PropertyValuesHolder yHolder =
								PropertyValuesHolder.ofInt("y", state.floatView.getY(), state.config.snapY);
						// The animator has no target object; the holders are named x and y only so
						// that the update listener can read each value back by name.
						state.animator = ObjectAnimator.ofPropertyValuesHolder(xHolder, yHolder);
						state.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								int x = (int) valueAnimator.getAnimatedValue("x");
								int y = (int) valueAnimator.getAnimatedValue("y");
								state.floatView.setPosition(x, y);
								if (state.config.playerListener != null) {
									state.config.playerListener.onPositionChanged(x, y);
								}
							}
						});
						FloatDragState.startAnimation(state);
						break;
					case 3:
						// animate horizontally to the nearer screen edge
						int width = view.getWidth();
						int current = state.floatView.getX();
						int snapX = 0;
						// This compares the view's centre with half the screen width. If
						// Analytics.getScreenWidth gives 1080, width is 200 and x is 500, then
						// 200+1000 exceeds 1080, so the view slides right to
						// 1080-200-slideRightMargin; at x 400 it slides to slideLeftMargin
						// instead.
						if (width + (2 * current) > Analytics.getScreenWidth(state.config.context)) {
							snapX =
									Analytics.getScreenWidth(state.config.context) - view.getWidth() - state.config.slideRightMargin;
						} else {
							snapX = state.config.slideLeftMargin;
						}
						state.animator = ObjectAnimator.ofInt(current, snapX);
						state.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								int x = (int) valueAnimator.getAnimatedValue();
								state.floatView.setX(x);
								if (state.config.playerListener != null) {
									// The y reported here is the raw finger Y at release, not the
									// view's y.
									state.config.playerListener.onPositionChanged(x, (int) state.upRawY);
								}
							}
						});
						FloatDragState.startAnimation(state);
						break;
				}
				break;
		}
		// ACTION_DOWN always resets clicked to false, so the event is reported as consumed only on
		// an up or cancel judged to be a click.
		return state.clicked;
	}

	public FloatTouchListener(FloatDragState state) {
		this.state = state;
	}
}
