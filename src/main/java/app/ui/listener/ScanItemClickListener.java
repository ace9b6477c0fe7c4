/*
 * Handles a tap on a found receiver in the scan list. It opens a WaitingFragment in the
 * SendActivity, primed with the tapped peer from the adapter's connectUsers, and logs the receiver
 * selection.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.transfer.model.PeerInfo;
import app.download.task.Analytics;
import app.ui.adapter.ConnectUserAdapter;

import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ScanFragment;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;

import java.util.List;

public class ScanItemClickListener implements AdapterView.OnItemClickListener {
    public final ScanFragment fragment;
    public final ConnectUserAdapter deviceAdapter;

    public ScanItemClickListener(ScanFragment fragment, ConnectUserAdapter deviceAdapter) {
        this.fragment = fragment;
        this.deviceAdapter = deviceAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps are ignored once the activity is null, finishing or destroyed, so no fragment is
        // shown on a closing screen.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
            return;
        }

        WaitingFragment waitingFragment = new WaitingFragment();
        List<PeerInfo> connectUsers = deviceAdapter.connectUsers;
        // The list position indexes connectUsers, which ScanDeviceListener rebuilds in the order
        // the peers were found. A null list passes null as the connection info instead of failing.
        waitingFragment.setConnectInfo(connectUsers == null ? null : connectUsers.get(i));

        ((SendActivity) fragment.getActivity()).showFragment(waitingFragment);
        Analytics.logEvent((Context) fragment.getActivity(), "send_file_complete_receiver_selection");
    }
}
