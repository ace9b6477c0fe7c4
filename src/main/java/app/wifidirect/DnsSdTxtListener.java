package app.wifidirect;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.transfer.model.PeerInfo;
import app.ui.listener.ScanDeviceListener;

import java.util.Map;

/**
 * Turns DNS-SD TXT records into scanned peers, keeping only services whose full domain contains
 * the configured domain.
 */
public class DnsSdTxtListener implements WifiP2pManager.DnsSdTxtRecordListener {

    public final String serviceDomain;

    public final WifiP2pConnector owner;

    public DnsSdTxtListener(WifiP2pConnector owner, String serviceDomain) {
        this.owner = owner;
        this.serviceDomain = serviceDomain;
    }

    /* Callback includes:
     * fullDomain: full domain name, e.g. "printer._ipp._tcp.local."
     * txtRecordMap: TXT record data as a map of key/value pairs.
     * device: The device running the advertised service.
     */

    @Override
    public void onDnsSdTxtRecordAvailable(
            String fullDomain, Map txtRecordMap, WifiP2pDevice device) {

        // Built but never emitted; a null txtRecordMap would throw here before the domain check.
        String log = "fullDomain=" + fullDomain + ", saveFileName=" + txtRecordMap.get("saveFileName");
        // A substring match, so any domain containing serviceDomain passes; a null serviceDomain
        // throws here.
        if (fullDomain.contains(serviceDomain)) {
            PeerInfo peer = new PeerInfo();
            peer.device = device;
            // The peer is identified by its device name, not a network address.
            peer.address = device.deviceName;
            ((ScanDeviceListener) owner.deviceListener).addDevice(peer);
        }
    }
}
