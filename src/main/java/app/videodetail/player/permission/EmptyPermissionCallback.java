/*
 * A permission callback whose constructor and both result methods do nothing, so the request's
 * outcome is ignored.
 */
package app.videodetail.player.permission;

import app.overlay.drag.PermissionCallback;

public class EmptyPermissionCallback implements PermissionCallback {
	public EmptyPermissionCallback(FloatPermissionManager manager) {
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onPermissionRefused() {

	}
}
