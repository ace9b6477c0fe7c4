package app.ui.listener;

import app.ui.adapter.ConnectUserAdapter;

import com.blankj.utilcode.util.PermissionUtils;
import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;

/**
 * Holds the scan fragment and its device adapter for the permission request callback.
 */
public class ScanPermissionListener implements PermissionUtils.a_2 {
    public final ScanFragment fragment;
    public final ConnectUserAdapter deviceAdapter;

    public ScanPermissionListener(ScanFragment fragment, ConnectUserAdapter deviceAdapter) {
        this.fragment = fragment;
        this.deviceAdapter = deviceAdapter;
    }
}
