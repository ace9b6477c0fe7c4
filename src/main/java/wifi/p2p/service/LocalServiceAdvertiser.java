/*
 * Publishes a Wi-Fi Direct DNS-SD service and relays this device's details and connection changes
 * to an AdvertiseListener. advertise gets the manager and a channel, registers a receiver for
 * device and connection broadcasts, then adds the local service; stop unregisters that receiver.
 * The fields are public and ServiceGroupRemoveListener reads manager and channel from them, so
 * they hold values only after advertise has run.
 */
package wifi.p2p.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;

import core.media.app.common.transfer.p2p.advertise.AdvertiseListener;

import java.util.HashMap;

/**
 * Receive side of Wi-Fi Direct: publishes the DNS-SD service the sender looks for and reports
 * this device's name and the group state to the listener.
 */
public class LocalServiceAdvertiser implements ServiceAdvertiser {
    public final AdvertiseListener listener;
    public Context context;
    public WifiP2pManager manager;
    public WifiP2pManager.Channel channel;
    public WifiP2pDnsSdServiceInfo serviceInfo;
    public BroadcastReceiver receiver;

    public LocalServiceAdvertiser(AdvertiseListener listener) {
        this.listener = listener;
    }

    @Override
    public void advertise(Context context, String name, String type, HashMap<String, String> txtRecords) {
        this.context = context;
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks for this channel, including the connection-info request below, are delivered
        // on the main looper.
        channel = manager.initialize(context, context.getMainLooper(), null);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other intent is taken as a connection change, since the filter admits only
                // these two actions.
                if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(intent.getAction())) {
                    WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    if (device != null) {
                        listener.showPeerName(device);
                    }
                } else {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // A connected network is not taken as success by itself: the connection
                        // info is requested and success is reported only when a group has formed.
                        manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                            @Override
                            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                listener.onStateChanged(info != null && info.groupFormed);
                            }
                        });
                    } else if (networkInfo != null) {
                        // Network info that is present but not connected reports failure; an
                        // intent carrying no network info reports nothing.
                        listener.onStateChanged(false);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // name is the service instance name, type the service type, and txtRecords the key-value
        // pairs a discovering device can read.
        serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(name, type, txtRecords);
        manager.addLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                // Only failure reaches the listener, with WifiP2pManager's numeric reason appended
                // to the message.
                listener.showConnectFailure("addLocalService onFailure " + reason);
            }
        });
    }

    /** Unregisters the receiver that advertise registered. */
    public void stop() {
        // The null check lets stop run before advertise or more than once; clearing receiver keeps
        // a second call from unregistering again, which Android rejects with an exception.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
