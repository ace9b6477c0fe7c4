/*
 * Runs the waiting screen for both sides of a Wi-Fi Direct file transfer and picks its behavior
 * from the host activity. With a SendActivity host it requests a connection to the peer in
 * connectInfo as soon as the activity is created and starts a one-second countdown timer. With a
 * ReceiveActivity host it waits for the start button, checks Wi-Fi and VPN, then advertises the
 * local service and starts the file receiver. On the send side, setConnectInfo must be called
 * before onActivityCreated, because both the label setup and startSendConnection read connectInfo.
 * A Wi-Fi state receiver is registered only between onResume and onPause. saveVideoInfo records a
 * received file in the video repository.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.transfer.model.PeerInfo;
import wifi.p2p.P2pDiscovery;
import wifi.p2p.service.LocalServiceAdvertiser;
import app.wifidirect.ConnectFailedListener;
import app.wifidirect.P2pConnectionBase;
import app.wifidirect.QuietActionListener;
import app.wifidirect.WifiP2pConnector;
import app.media.util.VideoRepository;
import app.dialog.DialogHelper;
import app.dialog.WifiApplyDialogHelper;
import app.ui.listener.CountdownTask;
import app.ui.listener.WifiStateReceiver;
import app.download.task.Analytics;
import app.cache.record.DownloadRecord;
import app.data.loader.DataLoader;
import app.transfer.server.FileReceiver;
import app.ui.listener.ReceiveTransferCallback;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.data.VideoInfo_;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.util.Timer;

public class WaitingFragment extends Fragment implements View.OnClickListener {

    public ImageView outerRing;
    public ImageView innerRing;
    public TextView cancelButton;
    public ImageView backButton;
    public TextView titleText;
    public ImageView placeImage;
    public TextView waitingTimeText;
    public TextView guideText;
    public TextView sendNameText;

    /**
     * Counts down from 30; cancelWaitTimer sets it back to 30 whenever it stops a running timer.
     */
    public int countdownSeconds = 30;
    public volatile boolean stopped;
    /**
     * Only one timer exists at a time, because startSendConnection cancels any existing timer
     * before making a new one.
     */
    public Timer waitTimer;
    public ConnectStateFragment connectStateFragment;

    public PeerInfo connectInfo;

    public BroadcastReceiver wifiStateReceiver;
    /**
     * Set when the user agrees to turn on Wi-Fi, or has chosen never to be asked; cleared on pause
     * and at the start of every start tap.
     */
    public boolean wifiConfirmed;
    public View rootView;
    public AnimatorSet ringAnimator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops early for a missing or closing activity, so neither the animation nor a connection
        // attempt starts.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (isAdded()) {
            // The host type decides the side; onClick uses the same test to give the bottom button
            // its meaning.
            if (getActivity() instanceof ReceiveActivity) {
                titleText.setText(getActivity().getResources().getString(R.string.receive_title_str));
                placeImage.setImageResource(R.drawable.icon_send_placeholder);
                // On the receive side the bottom button starts receiving instead of cancelling.
                cancelButton.setText(getActivity().getResources().getString(R.string.start_str));
                guideText.setText(getString(R.string.receive_str));
            } else {
                titleText.setText(getActivity().getResources().getString(R.string.send_title_str));
                placeImage.setImageResource(R.drawable.icon_photo_placeholder);
                if (connectInfo != null && !TextUtils.isEmpty(connectInfo.address)) {
                    sendNameText.setVisibility(View.VISIBLE);
                    sendNameText.setText(connectInfo.address);
                }
                cancelButton.setText(getActivity().getResources().getString(R.string.cancel));
                // Any exception here, including one from a null connectInfo, is swallowed, and the
                // guide text keeps its layout value.
                try {
                    String str = String.format(getString(R.string.send_waiting_str),
                            TextUtils.isEmpty(connectInfo.address) ? "receiver" : connectInfo.address);
                    guideText.setText(str);
                } catch (Exception e) {
                }
            }
            // Rotating from 0 to 359 rather than 360 keeps the same frame from being drawn twice
            // at the loop point. With linear interpolation the outer ring turns once every 4
            // seconds and the inner ring once every 6 seconds.
            ObjectAnimator outerRingAnim = ObjectAnimator.ofFloat(outerRing, "rotation", 0.0F, 359.0F);
            ObjectAnimator innerRingAnim = ObjectAnimator.ofFloat(innerRing, "rotation", 0.0F, 359.0F);
            outerRingAnim.setDuration(4000);
            outerRingAnim.setRepeatCount(ObjectAnimator.INFINITE);
            outerRingAnim.setInterpolator(new LinearInterpolator());
            innerRingAnim.setDuration(6000);
            innerRingAnim.setRepeatCount(ObjectAnimator.INFINITE);
            innerRingAnim.setInterpolator(new LinearInterpolator());
            ringAnimator = new AnimatorSet();
            ringAnimator.playTogether(outerRingAnim, innerRingAnim);
            ringAnimator.start();
            // Called for both hosts, but it acts only when the host is a SendActivity.
            startSendConnection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_waiting, container, false);
        backButton = rootView.findViewById(R.id.ll_back_download);
        outerRing = rootView.findViewById(R.id.iv_outer);
        innerRing = rootView.findViewById(R.id.iv_inner);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        titleText = rootView.findViewById(R.id.tv_title_download);
        placeImage = rootView.findViewById(R.id.iv_place);
        sendNameText = rootView.findViewById(R.id.tv_send_name);
        waitingTimeText = rootView.findViewById(R.id.tv_waiting_time);
        guideText = rootView.findViewById(R.id.tv_guide);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Infinite animators run until they are cancelled, so they are stopped together with the
        // views they rotate.
        if (ringAnimator != null) {
            ringAnimator.cancel();
            ringAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks run for a destroyed fragment.
        cancelWaitTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            // Pairs with the registration in onResume, so Wi-Fi broadcasts reach this fragment
            // only while it is in the foreground.
            getContext().unregisterReceiver(wifiStateReceiver);
        }
        wifiConfirmed = false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back_download) {
            if (getActivity() != null) {
                getActivity().finish();
                // The activity is still reachable right after finish(), so the cancel event can
                // still be logged.
                if (getActivity() instanceof ReceiveActivity) {
                    Analytics.logEvent(getActivity(), "receive_file_cancel_waiting");
                }
            }
        } else if (id == R.id.tv_cancel) {
            if (getActivity() == null) {
                return;
            } else if (getActivity() instanceof ReceiveActivity) {
                // Each tap starts by clearing any earlier Wi-Fi confirmation.
                wifiConfirmed = false;
                if (Analytics.isWifiEnabled()) {
                    // Receiving is refused while a VPN is connected, and the user is told to close
                    // it.
                    if (DataLoader.isVpnConnected()) {
                        ToastUtils.showLong(R.string.close_vpn_str);
                    } else {
                        // Disabling the button stops a second tap from starting another advertiser
                        // and file server.
                        cancelButton.setEnabled(false);
                        guideText.setText(getString(R.string.receive_waiting_str));
                        startReceiveConnection();
                    }
                } else {
                    // When the never-remind preference is set, Wi-Fi is switched on without a
                    // dialog and the tap ends there; this path does not start receiving.
                    boolean alert = SPUtils.getInstance("iFun_player")
                            .getBoolean("neverRemindWifiConnect", false);
                    if (alert) {
                        wifiConfirmed = true;
                        NetworkUtils.setWifiEnabled(true);
                        return;
                    }

                    WifiApplyDialogHelper wifiDialog = new WifiApplyDialogHelper(getContext());
                    // The dialog's consent only sets wifiConfirmed; receiving is not started from
                    // here.
                    wifiDialog.listener = () -> wifiConfirmed = true;
                    DialogHelper dialog = wifiDialog.dialog;
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            } else {
                // On the send side, this button simply closes the screen.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Both Wi-Fi on/off changes and network connection changes are delivered to a
        // WifiStateReceiver that holds this fragment.
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // A new receiver is built on every resume, to match the unregister in each onPause.
        wifiStateReceiver = new WifiStateReceiver(this);
        context.registerReceiver(wifiStateReceiver, filter);
    }

    public final void startReceiveConnection() {
        placeImage.setImageResource(R.drawable.icon_photo_placeholder);
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            Analytics.logEvent(getActivity(), "receive_file_start_waiting");
            // The cast assumes a ReceiveActivity host, which is the only side onClick calls this
            // from.
            P2pDiscovery p2p = ((ReceiveActivity) getActivity()).transferHelper;
            // One listener is shared by the advertiser and the receive callback, so events from
            // either end up on this fragment.
            ConnectStateListener listener = new ConnectStateListener(WaitingFragment.this);
            LocalServiceAdvertiser advertiser = new LocalServiceAdvertiser(listener);
            p2p.stopAdvertising();
            p2p.serviceAdvertiser = advertiser;
            // Advertises with the service name, type and TXT records held by the discovery helper.
            p2p.serviceAdvertiser.advertise(p2p.context,
                    p2p.serviceName, p2p.serviceType, p2p.txtRecords);
            // The file server starts right after advertising begins, with a new DownloadRecord on
            // each call.
            FileReceiver.startServer(new ReceiveTransferCallback(listener, new DownloadRecord()));
        }
    }

    public void setConnectInfo(PeerInfo info) {
        connectInfo = info;
    }

    /**
     * connectInfo and its device are dereferenced without a check, so setConnectInfo must already
     * have supplied both.
     */
    public void startSendConnection() {
        if (getActivity() != null && getActivity() instanceof SendActivity) {
            P2pDiscovery p2p = ((SendActivity) getActivity()).transferServer;
            WifiP2pDevice device = connectInfo.device;
            ConnectListener listener = new ConnectListener(WaitingFragment.this);
            P2pConnectionBase connection = p2p.controller;
            // Without a controller no connect request is sent, but the countdown timer below still
            // starts.
            if (connection != null) {
                // The cast assumes the controller is a WifiP2pConnector.
                WifiP2pConnector connector = (WifiP2pConnector) connection;
                // Set before connect is requested, so the connector already holds this fragment's
                // listener when results come back.
                connector.transferCallback = listener;
                // Push-button WPS; this device prefers not to become group owner
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = device.deviceAddress;
                config.wps.setup = 0;
                // 0 is the lowest value in the group owner intent range of 0 to 15.
                config.groupOwnerIntent = 0;
                WifiP2pDnsSdServiceRequest serviceRequest = connector.serviceRequest;
                // A pending DNS-SD service request is removed first; this runs only when the
                // connector still holds one.
                if (serviceRequest != null) {
                    connector.manager.removeServiceRequest(connector.channel, serviceRequest, new QuietActionListener(connector));
                }
                connector.manager.connect(connector.channel, config, new ConnectFailedListener(connector));
            }
            // Cancelling first keeps a single countdown alive and resets countdownSeconds to 30 if
            // a timer was running.
            cancelWaitTimer();
            waitTimer = new Timer("waitTime");
            // The first tick comes after one second and then every second after that, with
            // CountdownTask running on the Timer's background thread rather than the main thread.
            waitTimer.schedule(new CountdownTask(this), 1000, 1000);
        }
    }

    public final void cancelWaitTimer() {
        // Does nothing when no timer exists, so repeated calls are harmless; purge removes the
        // cancelled tasks from the timer's queue.
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer.purge();
            waitTimer = null;
            // The counter is reset only when a timer was actually stopped.
            countdownSeconds = 30;
        }
    }

    public final void saveVideoInfo(FileInfo info) {
        // Null info or an empty saveFilePath is ignored.
        if (info != null && !TextUtils.isEmpty(info.saveFilePath)) {
            String saveFilePath = info.saveFilePath;
            // Skip files that are already stored
            QueryBuilder builder = VideoRepository.boxStore.boxFor(VideoInfo.class).query();
            // Matching is on the exact path, so the same content saved under a different path is
            // stored again.
            builder.equal(VideoInfo_.path, saveFilePath);
            if (builder.build().find().size() > 0) {
                return;
            }
            VideoInfo videoInfo = new VideoInfo();
            // The record's creation time is when it is saved here, not when the file was sent.
            videoInfo.createTime = System.currentTimeMillis();
            videoInfo.path = info.saveFilePath;
            videoInfo.title = info.displayFileName;
            videoInfo.totalSize = info.length;
            videoInfo.extension = info.extension;
            videoInfo.isPlayed = false;
            videoInfo.isM3u8 = info.isM3u8;
            videoInfo.mime = info.mime;
            videoInfo.isVideo = info.isVideo;
            videoInfo.thumbnail = info.thumbnail;
            videoInfo.duration = info.duration;
            videoInfo.channelId = info.channelId;
            videoInfo.description = info.description;
            int type = info.type;
            // Types 2 and 3 are kept and every other type is stored as 1; for example, type 0
            // becomes 1 and type 3 stays 3.
            videoInfo.fileType = type != 2 && type != 3 ? 1 : info.type;
            videoInfo.status = 2;
            int pageType = info.type;
            // pageUrl is copied only for types 0 and 1, tested on the original info.type rather
            // than the remapped fileType.
            if (pageType == 0 || pageType == 1) {
                videoInfo.pageUrl = info.pageUrl;
            }
            // The record is saved even when the scan below is skipped.
            VideoRepository.putVideo(videoInfo);
            // Let the media scanner index the received file
            String path = videoInfo.path;
            Context context = getContext();
            File file = new File(path);
            // If the file no longer exists, the record stays but no scan is requested.
            if (file.exists()) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * These static helpers let other classes set the state fragment or store a received file; the
     * setter returns its argument.
     */
    public static ConnectStateFragment setConnectStateFragment(WaitingFragment fragment, ConnectStateFragment connectStateFragment) {
        fragment.connectStateFragment = connectStateFragment;
        return connectStateFragment;
    }

    public static void storeVideoInfo(WaitingFragment fragment, FileInfo info) {
        fragment.saveVideoInfo(info);
    }

    public void showConnectTimeout() {
        // Does nothing while the activity is missing or closing.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
        ConnectStateFragment fragment = ConnectStateFragment.newInstance(4);
        // The timeout message is set before the fragment is shown. The send side then uses
        // showFragment and the receive side uses switchFragment.
        fragment.errorMessage = getString(R.string.connect_timeout_str);
        if (getActivity() instanceof SendActivity) {
            ((SendActivity) getActivity()).showFragment(fragment);
        } else if (getActivity() instanceof ReceiveActivity) {
            ((ReceiveActivity) getActivity()).switchFragment(fragment);
        }
    }
}
