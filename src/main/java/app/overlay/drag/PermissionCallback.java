package app.overlay.drag;

/**
 * Outcome of a permission request: granted or refused.
 */
public interface PermissionCallback {
	
	void onSuccess();

	void onPermissionRefused();
}
