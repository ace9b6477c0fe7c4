/*
 * Makes WifiP2pManager's service-discovery and local-service calls finish at once under
 * Robolectric: each reports success through its ActionListener right away, and
 * setDnsSdResponseListeners keeps only the TXT-record listener, in a static field. A test later
 * calls that stored listener itself to make a peer's service appear as found. The service-response
 * listener passed alongside it is dropped.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Test stand-in for the Wi-Fi Direct service calls ShadowWifiP2pManager does not serve: they
 * succeed, and the DNS-SD TXT listener is kept so a test can answer the discovery.
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pServices extends ShadowWifiP2pManager {
    /**
     * Static, so it holds whichever listener was registered last in the process. Nothing in this
     * class clears it, so a test must let the code under test register again before reading it.
     */
    public static WifiP2pManager.DnsSdTxtRecordListener txtListener;

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel c, WifiP2pManager.DnsSdServiceResponseListener servListener,
                                             WifiP2pManager.DnsSdTxtRecordListener txtListener) {
        ShadowP2pServices.txtListener = txtListener;
    }

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    @Implementation
    protected void removeLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest req, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    @Implementation
    protected void removeServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest req, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        succeed(l);
    }

    private static void succeed(WifiP2pManager.ActionListener l) {
        // Callers may pass a null listener; the call then completes with no callback.
        if (l != null) {
            l.onSuccess();
        }
    }
}
