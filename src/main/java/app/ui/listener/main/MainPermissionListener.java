package app.ui.listener.main;

import android.content.Intent;
import android.widget.Toast;

import app.download.task.Analytics;
import base.util.ToastUtils;

import com.blankj.utilcode.util.PermissionUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.fragment.main.MainPageFragment;

/**
 * Permission result for the receive flow: granted opens the receive screen, denied explains why
 * and logs it.
 */
public class MainPermissionListener implements PermissionUtils.b {
    public final MainPageFragment fragment;

    public MainPermissionListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        fragment.startActivity(new Intent(fragment.q(), ReceiveActivity.class));
    }

    @Override
    public void b() {
        // Denial shows the same message and event name as the send listener.
        ToastUtils.show(R.string.send_permission_str, Toast.LENGTH_LONG);
        Analytics.logEvent(fragment.q(), "send_permission");
    }
}
