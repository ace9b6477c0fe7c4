/*
 * Discovery request callback that forwards a failure, with its framework reason code, to the
 * owner's device listener; success needs no action.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

import app.ui.listener.ScanDeviceListener;

public class DiscoverErrorListener implements WifiP2pManager.ActionListener {

    public final WifiP2pConnector owner;

    public DiscoverErrorListener(WifiP2pConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        // no action
    }

    /**
     * The owner's deviceListener must be a ScanDeviceListener for this cast.
     */
    @Override
    public void onFailure(int code) {
        ((ScanDeviceListener) owner.deviceListener).onConnectFailed("discoverServices onFailure", code);
    }
}
