/*
 * On a failed connect request, swaps the waiting screen for a failure-state fragment with a
 * formatted message and logs an analytics event; success is ignored.
 */
package app.wifidirect;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import app.download.task.Analytics;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.ConnectListener;

public class ConnectFailedListener implements WifiP2pManager.ActionListener {

    public final WifiP2pConnector owner;

    public ConnectFailedListener(WifiP2pConnector owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(int reason) {
        if (owner.transferCallback != null) {
            // transferCallback must be a ConnectListener here or this cast throws.
            ConnectListener callback =
                    (ConnectListener) owner.transferCallback;
            // Acts only while the hosting activity is alive and the waiting fragment is not
            // stopped, since a finishing or destroyed activity cannot host the new fragment.
            if (callback.waitingFragment.getActivity() != null && !callback.waitingFragment.getActivity().
                    isFinishing() && !callback.waitingFragment.getActivity().isDestroyed() && !callback.waitingFragment.stopped) {
                // The wait timer is stopped before the failure fragment replaces the waiting one.
                callback.waitingFragment.cancelWaitTimer();
                ConnectStateFragment fragment = ConnectStateFragment.newInstance(4);
                // The message names the peer address, or the literal "Sender" when that address is
                // null or empty, as TextUtils.isEmpty covers both.
                fragment.errorMessage = String.format(callback.waitingFragment.getString(R.string.connect_failed),
                        TextUtils.isEmpty(callback.waitingFragment.connectInfo.address) ? "Sender" :
                                callback.waitingFragment.connectInfo.address);
                ((SendActivity) callback.waitingFragment.getActivity()).showFragment(fragment);
                Analytics.logEvent((Context) callback.waitingFragment.getActivity(), "send_file_transport_failed");
            }
        }
    }
}
