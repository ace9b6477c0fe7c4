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

import util.ToastUtils;
import loader.DataLoader;
import app.download.task.Analytics;
import wifi.p2p.P2pDiscovery;
import app.wifidirect.P2pConnectionBase;
import app.wifidirect.DnsSdTxtListener;
import wifi.p2p.direct.AddServiceRequestListener;
import wifi.p2p.direct.DiscoverServicesListener;
import wifi.p2p.direct.DiscoverPeersListener;
import app.wifidirect.WifiP2pConnector;
import app.ui.adapter.ConnectUserAdapter;
import app.ui.listener.ScanAnimatorListener;
import app.ui.listener.ScanItemClickListener;
import app.ui.listener.ScanPermissionListener;
import app.ui.listener.ScanDeviceListener;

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
        // Setup is skipped entirely when the activity is gone or N() is false, so no grid adapter
        // or listeners are attached.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !N())
            return;
        ConnectUserAdapter connectUserAdapter = new ConnectUserAdapter(getActivity());
        userGrid.setAdapter(connectUserAdapter);
        userGrid.setOnItemClickListener(new ScanItemClickListener(this, connectUserAdapter));
        WifiManager wifiManager = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        // Without Wi-Fi or with a VPN active, the method returns before the permission request, so
        // discovery never starts.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            ToastUtils.show(R.string.open_wifi_str, Toast.LENGTH_LONG);
            return;
        }
        if (DataLoader.isVpnConnected()) {
            ToastUtils.show(R.string.close_vpn_str, Toast.LENGTH_LONG);
            return;
        }
        // This only warns; the location permission request below still runs, and its listener
        // decides whether scanning begins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(R.string.location_str, Toast.LENGTH_LONG);
        }
        String[]  permissions = {"android.permission-group.LOCATION"};
        PermissionUtils permissionUtils = new PermissionUtils(permissions);
        permissionUtils.b = new ScanPermissionListener(this, connectUserAdapter);
        permissionUtils.a();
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

        // A 0 to 359 degree turn every 4000 ms repeated forever (-1) spins the radar at a steady
        // speed; 359 avoids showing the same frame twice at the wrap.
        radarAnimator = ObjectAnimator.ofFloat(radarImage, "rotation", 0f, 359f);
        radarAnimator.setDuration(4000);
        radarAnimator.setRepeatCount(-1);
        radarAnimator.setInterpolator(new LinearInterpolator());
        radarAnimator.start();
        radarAnimator.addUpdateListener(new ScanAnimatorListener(this));
        return rootView;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Cancelled when hidden, but nothing here restarts it when the fragment is shown
            // again.
            if (radarAnimator != null)
                radarAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_back_download || i == R.id.tv_cancel) {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
                return;
            ((SendActivity) getActivity()).handleBackPress();
            Analytics.logEvent((Context) getActivity(), "send_file_cancel_receiver_selection");
        }
    }



    public static void startDiscovery(ScanFragment scanFragment, ConnectUserAdapter connectUserAdapter) {
        if (scanFragment.getActivity() == null || !(scanFragment.getActivity() instanceof SendActivity)) return;

        // Raw list shared with the device listener, which fills it with discovered peers for the
        // adapter.
        ArrayList myFileDevices = new ArrayList<>();
        P2pDiscovery wifiP2pServerTransferHelper = ((SendActivity) scanFragment.getActivity()).transferServer;
        ScanDeviceListener callback = new ScanDeviceListener(scanFragment, myFileDevices, connectUserAdapter);
        // A connector is created only once and reused, so later scans re-register on the same
        // object.
        if (wifiP2pServerTransferHelper.connection == null) {
            wifiP2pServerTransferHelper.connection = new WifiP2pConnector();
        }
        // prepare() runs before context and serviceName are read, so it may set them.
        wifiP2pServerTransferHelper.prepare();
        P2pConnectionBase connection = wifiP2pServerTransferHelper.connection;
        Context context = wifiP2pServerTransferHelper.context;
        String serviceName = wifiP2pServerTransferHelper.serviceName;
        // The cast assumes the connection is a WifiP2pConnector; one set elsewhere to another type
        // throws.
        WifiP2pConnector connector = (WifiP2pConnector) connection;
        connector.context = context;
        connector.listener = callback;
        // These four Wi-Fi Direct broadcasts drive the receiver; each call adds the actions again
        // to the reused filter.
        connector.intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        connector.intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        connector.intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        connector.intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        connector.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        connector.channel = connector.manager.initialize(context, context.getMainLooper(), null);
        connector.receiver = connector.new P2pReceiver(connector.manager, connector.channel, connector);
        // The receiver is registered on every call with no unregister shown here, so each scan
        // adds one more registration.
        context.registerReceiver(connector.receiver, connector.intentFilter);
        DnsSdTxtListener txtListener = new DnsSdTxtListener(connector, serviceName);
        // Only the TXT record listener is set, so services are matched through their TXT data
        // against serviceName.
        connector.manager.setDnsSdResponseListeners(connector.channel, null, txtListener);
        // replace any earlier request before adding a fresh one and starting discovery
        connector.serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        connector.manager.removeServiceRequest(connector.channel, connector.serviceRequest, null);
        connector.manager.addServiceRequest(connector.channel, connector.serviceRequest, new AddServiceRequestListener(connector));
        // Service discovery and peer discovery both start on the same channel, each reporting
        // through its own listener.
        connector.manager.discoverServices(connector.channel, new DiscoverServicesListener(connector));
        connector.manager.discoverPeers(connector.channel, new DiscoverPeersListener(connector));
    }
}
