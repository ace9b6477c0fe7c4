/*
 * Discovery request callback: failure reaches the owner's device listener with its reason code,
 * and success calls onSearchStopped on that same listener.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

import app.ui.listener.ScanDeviceListener;

public class DiscoverListener implements WifiP2pManager.ActionListener {

    public final WifiP2pConnector owner;

    public DiscoverListener(WifiP2pConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int code) {
        ((ScanDeviceListener) owner.deviceListener).onConnectFailed("discoverServices onFailure", code);
    }

    @Override
    public void onSuccess() {

        ((ScanDeviceListener) owner.deviceListener).onSearchStopped();
    }
}
