/*
 * Drives a Wi-Fi Direct send: an inner broadcast receiver turns framework P2P intents into calls
 * on the device listener, and once the group reports connected it requests connection info, which
 * comes back to onConnectionInfoAvailable. That method finds the peer's address off the main
 * thread, from a host override, a UDP sweep of the local subnet, or else the group owner address,
 * and stores it in TransferPaths.selectedPath. It then starts the progress and send tasks held in
 * the shared SendState, using transferCallback as a one-shot guard. clearPersistentGroups removes
 * saved groups through reflection.
 */
package app.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.ui.listener.ScanDeviceListener;
import app.ui.listener.SendTransferCallback;

import app.transfer.model.PeerInfo;
import app.transfer.paths.TransferPaths;
import transfer.send.ProgressTask;
import transfer.send.SendState;
import transfer.send.SendTask;
import net.draverix.PeerIpLookup;
import app.cache.record.DownloadRecord;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WifiP2pConnector extends P2pConnectionBase implements
        WifiP2pManager.ConnectionInfoListener {

    public WifiP2pDnsSdServiceRequest serviceRequest;
    public Context context;
    /**
     * manager and channel are also the targets of the reflective group deletion below.
     */
    public WifiP2pManager manager;
    public WifiP2pManager.Channel channel;
    public P2pStateReceiver receiver;
    public IntentFilter intentFilter = new IntentFilter();

    /**
     * Called with the group details after requestConnectionInfo; info is final because onSuccess
     * reads its groupOwnerAddress after the background work ends.
     */
    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {

        try {
            // The subnet sweep blocks for over a second, so it runs off the main thread; onSuccess
            // receives the result.
            ThreadUtils.executeByCached(new ThreadUtils.Task<String>() {
                @Override
                public String doInBackground() {
                    // A set host (runs and tests on 127.0.0.1) replaces the search; without a
                    // local Wi-Fi Direct address there is no subnet to sweep.
                    if (TransferPaths.hostOverride != null) {
                        return TransferPaths.hostOverride;
                    }
                    PeerIpLookup lookup = new PeerIpLookup();
                    String localIp = lookup.getHostIp();
                    // subnetSweep switches the sweep off; a null return then makes onSuccess fall
                    // back to the group owner address.
                    if (!TransferPaths.subnetSweep || localIp == null) {
                        return null;
                    }
                    String prefix = localIp.substring(0, localIp.lastIndexOf(".") + 1);
                    // One empty packet is reused for every send; only its address changes, and its
                    // port comes from TransferPaths.port.
                    DatagramPacket packet = new DatagramPacket(new byte[0], 0, 0);
                    packet.setPort(TransferPaths.port);
                    DatagramSocket socket = null;
                    List<String> result = null;
                    // Any exception below leaves result null, so onSuccess uses the group owner
                    // address; an interruption is printed, not re-raised.
                    try {
                        // Send an empty datagram to every host of the local subnet,
                        // then read back the addresses that answered.
                        socket = new DatagramSocket();
                        // Hosts 1 through 254 of the last octet are tried, since i stops before
                        // 255.
                        int i = 1;
                        while (i < 255) {
                            packet.setAddress(InetAddress.getByName(prefix + i));
                            socket.send(packet);
                            // After the send to host 124, i becomes 125 and the socket is closed
                            // and replaced, so hosts 125 to 254 go out from a fresh socket.
                            if (++i == 125) {
                                socket.close();
                                socket = new DatagramSocket();
                            }
                        }
                        // Gives hosts one second to answer before the lookup is asked for peer
                        // addresses.
                        Thread.sleep(1000L);
                        result = lookup.getPeerIps();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes whichever socket is current, the first or the replacement, even
                        // when a send failed.
                        if (socket != null) {
                            socket.close();
                        }
                    }
                    new StringBuilder("result != null && !result.isEmpty()=")
                            .append(result != null && !result.isEmpty()).toString();
                    // Only the first peer found is used; a null or empty list yields null.
                    return result != null && !result.isEmpty() ? result.get(0) : null;
                }


                // Runs on the main thread, which the fragment and activity calls below need.
                @Override
                public void onSuccess(String result) {
                    try {
                        new StringBuilder().append("!TextUtils.isEmpty(result)=").append(!TextUtils.isEmpty(result))
                                .toString();
                        // A null or empty result means no peer answered, so the group owner's
                        // address is used; getByName on an address literal parses it rather than
                        // looking up a name. On UnknownHostException selectedPath keeps its
                        // previous value.
                        TransferPaths.selectedPath = TextUtils.isEmpty(result) ? InetAddress.getByName(info.groupOwnerAddress.getHostAddress()).getHostAddress() : result;
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    if (transferCallback != null) {
                        ConnectListener callback =
                                (ConnectListener) transferCallback;
                        // If the activity is gone or the waiting fragment stopped, nothing starts
                        // and transferCallback stays set.
                        if (callback.waitingFragment.getActivity() != null && !callback.waitingFragment.getActivity().
                                isFinishing() && !callback.waitingFragment.getActivity().isDestroyed() && !callback.waitingFragment.stopped) {
                            callback.waitingFragment.cancelWaitTimer();

                            DownloadRecord record = new DownloadRecord();
                            FragmentActivity activity = callback.waitingFragment.getActivity();
                            // The files to send are the activity's selection, so the activity must
                            // be a SendActivity.
                            List<FileInfo> infos = ((SendActivity) callback.waitingFragment.getActivity()).selectedFiles;
                            SendTransferCallback sendTransferCallback = new SendTransferCallback(callback, record);
                            // Earlier tasks are cancelled and counters reset before the new tasks
                            // replace them in the shared SendState.
                            SendState.cancelAll();
                            SendState.resetCounters();

                            SendState.progressTask = new ProgressTask(sendTransferCallback);
                            // Progress is polled at once and then every second, while the send
                            // task runs once on the cached pool.
                            ThreadUtils.executeByCachedAtFixRate(SendState.progressTask, 0L, 1000L, TimeUnit.MILLISECONDS);
                            SendState.sendTask = new SendTask(activity, infos, sendTransferCallback);
                            ThreadUtils.executeByCached(SendState.sendTask);
                            // One batch per connect: later connection broadcasts do not restart it.
                            transferCallback = null;
                        }
                    }

                }


                // Failure and cancellation are not reported, so no transfer starts and
                // transferCallback stays set.
                @Override
                public void onFail(Throwable t) {

                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            // Only errors raised while submitting the task land here; the task's own outcome goes
            // through the callbacks above.
            e.printStackTrace();
        }

    }


    /**
     * Routes Wi-Fi Direct broadcasts to the connector's listeners; it uses the manager and channel
     * passed to it, not the connector's fields.
     */
    public class P2pStateReceiver extends BroadcastReceiver {

        public WifiP2pManager manager;
        public WifiP2pManager.Channel channel;
        /**
         * Receives the group details once a connection broadcast reports connected.
         */
        public WifiP2pManager.ConnectionInfoListener connectionInfoListener;

        public P2pStateReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
                                WifiP2pManager.ConnectionInfoListener connectionInfoListener) {
            this.connectionInfoListener = connectionInfoListener;
            this.channel = channel;
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Actions are first mapped to a small code, then handled; unknown actions get -1,
                // which no case matches.
                int state = 0;
                switch (action) {
                    case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                        state = 2;
                        break;
                    case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                        state = 3;
                        break;
                    case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                        state = 1;
                        break;
                    case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                        state = 0;
                        break;
                    default:
                        state = -1;
                        break;
                }
                switch (state) {
                    case 0: {
                        // With no listener set, the broadcast is dropped.
                        if (deviceListener == null) {
                            return;
                        }
                        // A missing extra reads as -1, so anything but ENABLED, including no
                        // value, is reported as disabled.
                        int info = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                        if (info == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                            ((ScanDeviceListener) deviceListener).onWifiStateChanged(true);
                        } else {
                            ((ScanDeviceListener) deviceListener).onWifiStateChanged(false);
                        }
                        break;
                    }
                    case 1: {
                        if (manager == null) {
                            return;
                        }
                        // Peers arrive asynchronously, and every broadcast re-adds each listed
                        // device, so the listener sees repeats.
                        manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                            @Override
                            public void onPeersAvailable(WifiP2pDeviceList peers) {
                                Collection<WifiP2pDevice> wifiP2pDevices = peers.getDeviceList();
                                for (WifiP2pDevice device : wifiP2pDevices) {

                                    PeerInfo info = new PeerInfo();
                                    info.device = device;
                                    // The device name serves as the peer's address label.
                                    info.address = device.deviceName;
                                    // Checked again inside the callback because the listener may
                                    // change before the peer list arrives.
                                    if (deviceListener != null) {
                                        ((ScanDeviceListener) deviceListener).addDevice(info);
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case 2: {
                        if (manager == null) {
                            return;
                        }
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                        // Broadcasts that do not report connected are ignored here.
                        if (networkInfo.isConnected()) {
                            // Connected: ask for the group details
                            manager.requestConnectionInfo(channel, connectionInfoListener);
                        }
                        break;
                    }
                    case 3: {
                        if (deviceListener == null) {
                            return;
                        }
                        WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                        String deviceName=device.deviceName;
                        // An empty name leaves the previous pendingPath in place; the listener is
                        // told of the device either way.
                        if (!TextUtils.isEmpty(deviceName)) {//sender
                            TransferPaths.pendingPath = deviceName;
                        }
                        ((ScanDeviceListener) deviceListener).onDeviceChanged(device);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static entry used by ClearGroupsListener when an action fails.
     */
    public static void clearPersistentGroupsOf(WifiP2pConnector connector) {
        connector.clearPersistentGroups();
    }

    /**
     * deletePersistentGroup is not part of the public SDK, so it is found by name among
     * WifiP2pManager's public methods.
     */
    public final void clearPersistentGroups() {
        try {
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        // Network ids 0 through 31 are each passed with a null listener, whether
                        // or not a group exists for that id.
                        methods[i].invoke(manager, channel, netId, null);
                    }
                }
            }
        } catch (Exception e) {
            // The first invocation error ends the whole loop, skipping the remaining ids, and is
            // only printed.
            e.printStackTrace();
        }
    }
}
