/*
 * Permission callback for MainPageFragment's send flow. Once the permission is granted it opens
 * SendActivity with an int extra "type" of 1; if it is denied it shows the send_permission_str
 * toast and logs a send_permission analytics event.
 */
package app.ui.listener.main;

import android.content.Intent;
import android.widget.Toast;

import app.download.task.Analytics;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;

public class MainSendPermissionListener implements PermissionUtils.SimpleCallback {
    public final MainPageFragment fragment;

    public MainSendPermissionListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent(fragment.getContext(), SendActivity.class);
        // The extra is the only difference from MainPermissionListener's granted path apart from
        // the target activity.
        intent.putExtra("type", 1);
        fragment.startActivity(intent);
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong(R.string.send_permission_str);
        // The event name is shared with MainPermissionListener.
        Analytics.logEvent(fragment.getContext(), "send_permission");
    }
}
