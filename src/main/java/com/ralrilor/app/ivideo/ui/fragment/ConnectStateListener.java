/*
 * Passes receive-side advertising and connection events back to a WaitingFragment's views.
 * startReceiveConnection creates one instance and hands it to both the service advertiser and the
 * receive transfer callback. Peer names then show up on the waiting screen, and a failure replaces
 * the screen with a connect state fragment.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;
import android.view.View;

import core.media.app.common.transfer.p2p.advertise.AdvertiseListener;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;

public class ConnectStateListener implements AdvertiseListener {

    public final WaitingFragment waitingFragment;

    public ConnectStateListener(WaitingFragment fragment) {
        this.waitingFragment = fragment;
    }

    @Override
    public void showPeerName(WifiP2pDevice device) {
        // A null or empty device name leaves the name label exactly as it was, including its
        // visibility.
        if (!TextUtils.isEmpty(device.deviceName)) {
            waitingFragment.sendNameText.setVisibility(View.VISIBLE);
            waitingFragment.sendNameText.setText(device.deviceName);
        }
    }

    @Override
    public void onStateChanged(boolean success) {
    }

    @Override
    public void showConnectFailure(String msg) {
        // If the fragment is already detached when this fires, nothing is switched or logged.
        if (waitingFragment.getActivity() != null) {
            // This is the same state code the timeout path uses, but here no error message is set
            // on it.
            ConnectStateFragment fragment = ConnectStateFragment.newInstance(4);
            ((ReceiveActivity) waitingFragment.getActivity()).switchFragment(fragment);
            Analytics.logEvent(waitingFragment.getActivity(), "receive_file_transport_failed");
        }
    }
}
