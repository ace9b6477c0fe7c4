package app.transfer.model;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * A receiver found by the scan; address holds the device name shown in the list.
 */
public class PeerInfo {
    /**
     * The Wi-Fi P2P device the scan reported for this receiver.
     */
    public WifiP2pDevice device;
    public String address;
}
