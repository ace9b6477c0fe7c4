/*
 * Action callback that ignores both success and failure, for requests whose outcome is not acted
 * on.
 */
package app.wifidirect;

import android.net.wifi.p2p.WifiP2pManager;

public class SilentActionListener implements WifiP2pManager.ActionListener {
    public SilentActionListener(WifiP2pConnector connector) {
    }

    @Override
    public void onFailure(int reason) {
    }

    @Override
    public void onSuccess() {
    }
}
