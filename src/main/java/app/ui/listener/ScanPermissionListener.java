/*
 * Receives the result of the permission request for the scan screen. If the permission is granted,
 * peer discovery starts through ScanFragment.startDiscovery with the adapter. If it is denied, a
 * long toast shows the location_str message and discovery does not run.
 */
package app.ui.listener;

import app.ui.adapter.ConnectUserAdapter;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;

public class ScanPermissionListener implements PermissionUtils.SimpleCallback {
    public final ScanFragment fragment;
    public final ConnectUserAdapter deviceAdapter;

    public ScanPermissionListener(ScanFragment fragment, ConnectUserAdapter deviceAdapter) {
        this.fragment = fragment;
        this.deviceAdapter = deviceAdapter;
    }

    @Override
    public void onGranted() {
        ScanFragment.startDiscovery(fragment, deviceAdapter);
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong(R.string.location_str);
    }
}
