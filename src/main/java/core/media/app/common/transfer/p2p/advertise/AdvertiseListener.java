/*
 * Callbacks for the receiving side's advertising: this device's details, whether a group formed,
 * and a failure message.
 */
package core.media.app.common.transfer.p2p.advertise;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Receive-side advertising events.
 */
public interface AdvertiseListener {
    void showPeerName(WifiP2pDevice device);

    void onStateChanged(boolean success);

    void showConnectFailure(String msg);
}
