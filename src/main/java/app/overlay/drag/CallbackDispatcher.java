/*
 * Relays one permission result to every callback in PermissionUtils2.callbacks, then empties the
 * list so none hears a result twice.
 */
package app.overlay.drag;

public final class CallbackDispatcher implements PermissionCallback {

	@Override
	public void onSuccess() {
		for (PermissionCallback callback : PermissionUtils2.callbacks) {
			callback.onSuccess();
		}
		PermissionUtils2.callbacks.clear();
	}

	@Override
	public void onPermissionRefused() {
		for (PermissionCallback callback : PermissionUtils2.callbacks) {
			callback.onPermissionRefused();
		}
		PermissionUtils2.callbacks.clear();
	}
}
