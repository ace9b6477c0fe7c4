/*
 * Action callback that, when the framework reports failure, deletes the owning connector's
 * persistent Wi-Fi Direct groups; success does nothing.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

public class ClearGroupsListener implements WifiP2pManager.ActionListener {

    public final WifiP2pConnector owner;

    public ClearGroupsListener(WifiP2pConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        WifiP2pConnector.clearPersistentGroupsOf(owner);
    }
}
