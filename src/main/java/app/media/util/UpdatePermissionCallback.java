/*
 * Permission result handler for UpdateDownloadClickListener: when access is granted it starts the
 * app upgrade from the listener's response URL, and when denied it shows a long toast.
 */
package app.media.util;


import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;

public class UpdatePermissionCallback implements PermissionUtils.SimpleCallback {

    public final UpdateDownloadClickListener listener;

    public UpdatePermissionCallback(UpdateDownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        // Reaches both the checker and the download URL through the listener that created this
        // callback.
        listener.checker.upgradeApp(listener.response.data.url);
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong(R.string.need_storage_permission_tip);
    }
}
