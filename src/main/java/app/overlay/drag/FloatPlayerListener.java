/*
 * Receives floating window events; position changes arrive both while dragging and during snap
 * animations.
 */
package app.overlay.drag;

public interface FloatPlayerListener {
	void onDragStart();
	void onDragEnd();
	void onPositionChanged(/**position**/int newX,/**position**/int newY);
	
	void onFinished();
	
	void onDismiss();
	
	void onShow();
	
	void onHide();
}
