package wifi.p2p.service;

import android.net.wifi.p2p.WifiP2pManager;

import app.wifidirect.WifiP2pConnector;

/**
 * Like ClearGroupsListener, for the advertiser: when removing the group fails, the persistent
 * groups are deleted.
 */
public class ServiceGroupRemoveListener implements WifiP2pManager.ActionListener {

    public final LocalServiceAdvertiser owner;

    public ServiceGroupRemoveListener(LocalServiceAdvertiser owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    /**
     * Only a failed removal clears persistent groups; success needs no follow-up.
     */
    @Override
    public void onFailure(int reason) {
        // A fresh connector borrows the advertiser's manager and channel, so the cleanup runs on
        // that same channel.
        WifiP2pConnector connector = new WifiP2pConnector();
        connector.manager = owner.manager;
        connector.channel = owner.channel;
        WifiP2pConnector.clearPersistentGroupsOf(connector);
    }
}
