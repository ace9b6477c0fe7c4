/*
 * Click handler for the update dialog's confirm button. If storage read/write permission is
 * missing, it requests the storage group with UpdatePermissionCallback, which starts the upgrade
 * when access is granted. Otherwise it calls upgradeApp with response.data.url directly. In both
 * cases it dismisses the dialog and logs "update_window_ok".
 */
package app.media.util;

import android.view.View;

import app.data.model.dto.VersionResponse;
import app.dialog.DialogHelper;
import app.download.task.Analytics;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

public class UpdateDownloadClickListener implements View.OnClickListener {

    public final UpdateChecker checker;
    public final VersionResponse response;
    public final DialogHelper dialog;

    public UpdateDownloadClickListener(UpdateChecker checker, VersionResponse response, DialogHelper dialog) {
        this.checker = checker;
        this.response = response;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            String[] permissions = {PermissionConstants.STORAGE};
            PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
             permissionUtils.callback(new UpdatePermissionCallback(this));
             permissionUtils.request();
        } else {
            checker.upgradeApp(response.data.url);
        }
        // The dialog closes right away, before any permission result arrives; the callback keeps
        // this listener so it can still reach checker and response afterwards.
        dialog.dismiss();
        Analytics.logEvent(checker.context, "update_window_ok");
    }
}
