/*
 * Receives Wi-Fi Direct discovery events for the scan screen. A newly found peer is appended to
 * the shared devices list unless a peer with an equal device is already there; the adapter's
 * connectUsers list is then rebuilt from that list and redrawn. A connection failure switches the
 * SendActivity to a connection state fragment, and Wi-Fi state, device change and search-stopped
 * events are ignored.
 */
package app.ui.listener;

import android.net.wifi.p2p.WifiP2pDevice;

import app.transfer.model.PeerInfo;
import app.wifidirect.DeviceListener;
import app.ui.adapter.ConnectUserAdapter;

import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;

import java.util.ArrayList;
import java.util.List;

public class ScanDeviceListener implements DeviceListener {
    public final ScanFragment fragment;
    public final List devices;
    public final ConnectUserAdapter deviceAdapter;

    public ScanDeviceListener(ScanFragment fragment, List devices, ConnectUserAdapter deviceAdapter) {
        this.fragment = fragment;
        this.devices = devices;
        this.deviceAdapter = deviceAdapter;
    }

    @Override
    public void onWifiStateChanged(boolean isEnabled) {

    }

    @Override
    public void onDeviceChanged(WifiP2pDevice peerInfo) {
    }

    @Override
    public void addDevice(PeerInfo peerInfo) {
        boolean exists = false;
        // Duplicates are found by equals on the device, so a peer reported again during discovery
        // does not add a second row.
        for (Object p : devices) {
            if (((PeerInfo) p).device.equals(peerInfo.device)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            devices.add(peerInfo);

            // The adapter's list is created if null, then cleared and refilled, so it mirrors
            // devices in the same order.
            List<PeerInfo> devicesData = devices;
            deviceAdapter.connectUsers = deviceAdapter.connectUsers == null ? new ArrayList<>() :
                    deviceAdapter.connectUsers;
            deviceAdapter.connectUsers.clear();
            deviceAdapter.connectUsers.addAll(devicesData);

            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchStopped() {
    }

    @Override
    public void onConnectFailed(String reason, int reasonCode) {
        // The event is ignored once the activity is gone. Otherwise the activity is cast to
        // SendActivity, and the cast fails if the fragment is hosted anywhere else.
        if (fragment.getActivity() == null || fragment.getActivity().isDestroyed() || fragment.getActivity().isFinishing()) {
            return;
        }

        // The reason and reasonCode are not passed on; the fragment is always built with the fixed
        // argument 4.
        ConnectStateFragment connectStateFragment =
                ConnectStateFragment.newInstance(4);
        ((SendActivity) fragment.getActivity()).showFragment(connectStateFragment);
    }
}
