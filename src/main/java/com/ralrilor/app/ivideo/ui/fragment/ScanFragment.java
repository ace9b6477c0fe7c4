/*
 * Runs the screen that searches for a receiving device: a spinning radar, a grid of nearby devices
 * and cancel and back controls. onActivityCreated attaches the device adapter, then checks Wi-Fi
 * and VPN before requesting location permission with ScanPermissionListener as the callback.
 * startDiscovery wires the host SendActivity's P2pDiscovery connector to the Wi-Fi P2P framework.
 * It registers a broadcast receiver, a DNS-SD TXT listener and a service request, then starts
 * service and peer discovery, with devices reported through ScanDeviceListener.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import app.data.loader.DataLoader;
import app.download.task.Analytics;
import wifi.p2p.P2pDiscovery;
import app.wifidirect.P2pConnectionBase;
import app.wifidirect.DnsSdTxtListener;
import app.wifidirect.QuietActionListener;
import app.wifidirect.DiscoverErrorListener;
import app.wifidirect.DiscoverListener;
import app.wifidirect.WifiP2pConnector;
import app.ui.adapter.ConnectUserAdapter;
import app.ui.listener.ScanAnimatorListener;
import app.ui.listener.ScanItemClickListener;
import app.ui.listener.ScanPermissionListener;
import app.ui.listener.ScanDeviceListener;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import java.util.ArrayList;

public class ScanFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    public ImageView radarImage, backView;
    public ObjectAnimator radarAnimator;
    public TextView cancelText;
    public GridView userGrid;
    public ImageView point1, point2;


    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped entirely when the activity is gone or not added, so no grid adapter
        // or listeners are attached.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !isAdded())
            return;
        ConnectUserAdapter connectUserAdapter = new ConnectUserAdapter(getActivity());
        userGrid.setAdapter(connectUserAdapter);
        userGrid.setOnItemClickListener(new ScanItemClickListener(this, connectUserAdapter));
        WifiManager wifiManager = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        // Scanning stops with a toast when there is no Wi-Fi manager, when Wi-Fi is off, or when a
        // VPN is connected; the grid adapter and its click listener stay attached in every case.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            ToastUtils.showLong(R.string.open_wifi_str);
            return;
        }
        if (DataLoader.isVpnConnected()) {
            ToastUtils.showLong(R.string.close_vpn_str);
            return;
        }
        // On API 23 and above, a missing fine-location grant only shows a hint; the permission
        // request below is made either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showLong(R.string.location_str);
        }
        String[]  permissions = {PermissionConstants.LOCATION};
        PermissionUtils permissionUtils = PermissionUtils.permission(permissions);
        permissionUtils.callback(new ScanPermissionListener(this, connectUserAdapter));
        permissionUtils.request();
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan, container, false);
        backView = rootView.findViewById(R.id.ll_back_download);
        radarImage = rootView.findViewById(R.id.iv_radar_scan);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        userGrid = rootView.findViewById(R.id.gv_connect_user);
        point1 = rootView.findViewById(R.id.iv_point1);
        point2 = rootView.findViewById(R.id.iv_point2);

        cancelText.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Rotates the radar from 0 to 359 degrees over 4000 ms at a steady rate and repeats
        // without end. The update listener is added after start and receives frames from then on.
        radarAnimator = ObjectAnimator.ofFloat(radarImage, "rotation", 0f, 359f);
        radarAnimator.setDuration(4000);
        radarAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        radarAnimator.setInterpolator(new LinearInterpolator());
        radarAnimator.start();
        radarAnimator.addUpdateListener(new ScanAnimatorListener(this));
        return rootView;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Cancelled when hidden and started again when shown.
            if (radarAnimator != null)
                radarAnimator.cancel();
        } else if (radarAnimator != null) {
            radarAnimator.start();
        }
    }

    /**
     * The animator is cancelled and set to null before the view goes, so a later onHiddenChanged
     * finds null and does nothing.
     */
    @Override public void onDestroyView() {
        if (radarAnimator != null) {
            radarAnimator.cancel();
            radarAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the cancel text share one path: the SendActivity host handles the
        // back press and the cancel event is logged. Both are skipped while the activity is
        // finishing or destroyed.
        int i = v.getId();
        if (i == R.id.ll_back_download || i == R.id.tv_cancel) {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
                return;
            ((SendActivity) getActivity()).handleBackPress();
            Analytics.logEvent((Context) getActivity(), "send_file_cancel_receiver_selection");
        }
    }



    /**
     * Does nothing unless the host is a SendActivity. A WifiP2pConnector is created on first use
     * and then reused, and prepare runs before the connector is filled from the helper's context
     * and service name.
     */
    public static void startDiscovery(ScanFragment scanFragment, ConnectUserAdapter connectUserAdapter) {
        if (scanFragment.getActivity() == null || !(scanFragment.getActivity() instanceof SendActivity)) return;

        // Each scan starts with an empty list, which the callback shares with the adapter to
        // collect found devices.
        ArrayList myFileDevices = new ArrayList<>();
        P2pDiscovery wifiP2pServerTransferHelper = ((SendActivity) scanFragment.getActivity()).transferServer;
        ScanDeviceListener callback = new ScanDeviceListener(scanFragment, myFileDevices, connectUserAdapter);
        if (wifiP2pServerTransferHelper.controller == null) {
            wifiP2pServerTransferHelper.controller = new WifiP2pConnector();
        }
        wifiP2pServerTransferHelper.prepare();
        P2pConnectionBase connection = wifiP2pServerTransferHelper.controller;
        Context context = wifiP2pServerTransferHelper.context;
        String serviceName = wifiP2pServerTransferHelper.serviceName;
        // This cast holds only while the controller is a WifiP2pConnector; any other
        // P2pConnectionBase placed there throws ClassCastException.
        WifiP2pConnector connector = (WifiP2pConnector) connection;
        connector.context = context;
        connector.deviceListener = callback;
        // The receiver listens for the four Wi-Fi P2P broadcasts: state, peers, connection and
        // this-device changes.
        connector.intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        connector.intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        connector.intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        connector.intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        connector.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, so framework callbacks arrive on the UI thread.
        connector.channel = connector.manager.initialize(context, context.getMainLooper(), null);
        connector.receiver = connector.new P2pStateReceiver(connector.manager, connector.channel, connector);
        // prepare() dropped the receiver of an earlier scan, so it is registered once.
        context.registerReceiver(connector.receiver, connector.intentFilter);
        DnsSdTxtListener txtListener = new DnsSdTxtListener(connector, serviceName);
        // Only TXT-record responses get a listener; plain service responses are passed null.
        connector.manager.setDnsSdResponseListeners(connector.channel, null, txtListener);
        // replace any earlier request before adding a fresh one and starting discovery
        connector.serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        connector.manager.removeServiceRequest(connector.channel, connector.serviceRequest, null);
        connector.manager.addServiceRequest(connector.channel, connector.serviceRequest, new QuietActionListener(connector));
        // Service discovery results go to DiscoverErrorListener and peer discovery results to
        // DiscoverListener, both built around the connector.
        connector.manager.discoverServices(connector.channel, new DiscoverErrorListener(connector));
        connector.manager.discoverPeers(connector.channel, new DiscoverListener(connector));
    }
}
