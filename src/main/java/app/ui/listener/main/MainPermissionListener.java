/*
 * Permission callback for MainPageFragment. Once the permission is granted it opens
 * ReceiveActivity; if it is denied it shows the send_permission_str toast and logs a
 * send_permission analytics event.
 */
package app.ui.listener.main;

import android.content.Intent;
import android.widget.Toast;

import app.download.task.Analytics;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;

public class MainPermissionListener implements PermissionUtils.SimpleCallback {
    public final MainPageFragment fragment;

    public MainPermissionListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        // ReceiveActivity is started from here only after the request is granted.
        fragment.startActivity(new Intent(fragment.getContext(), ReceiveActivity.class));
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong(R.string.send_permission_str);
        // The denial is logged under the same event name that MainSendPermissionListener uses, so
        // the two flows cannot be told apart in the analytics data.
        Analytics.logEvent(fragment.getContext(), "send_permission");
    }
}
