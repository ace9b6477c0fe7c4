/*
 * Callbacks a scanning screen receives: Wi-Fi Direct enabled state, this device's changes, found
 * peers, search end and connect failures.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;

import app.transfer.model.PeerInfo;

public interface DeviceListener {
    void onWifiStateChanged(boolean isEnabled);

    void onDeviceChanged(WifiP2pDevice device);

    void addDevice(PeerInfo peerInfo);

    void onSearchStopped();

    void onConnectFailed(String reason, int reasonCode);
}
