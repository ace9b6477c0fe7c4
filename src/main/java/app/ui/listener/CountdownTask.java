package app.ui.listener;

import wifi.p2p.P2pDiscovery;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;
import transfer.send.SendState;

import java.util.TimerTask;

/**
 * Runs once per timer tick and counts the connection wait down by one second each time.
 */
public class CountdownTask extends TimerTask {
    public final WaitingFragment fragment;

    public CountdownTask(WaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.countdownSeconds--;
        // The seconds are turned into milliseconds for formatting, for example 75 becomes "01:15".
        final String cd = com.blankj.utilcode.util.TimeUtils.millis2String(fragment.countdownSeconds * 1000, "mm:ss");
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(() -> fragment.waitingTimeText.setText(cd));
            // Once the count reaches zero the timer is cancelled; the timeout work then runs on
            // the UI thread.
            if (fragment.countdownSeconds <= 0) {
                fragment.cancelWaitTimer();
                fragment.getActivity().runOnUiThread(() -> {
                    // Setting stopped makes a later onAbort in SendTransferCallback return
                    // straight away.
                    fragment.stopped = true;
                    fragment.showConnectTimeout();
                    if (!fragment.getActivity().isDestroyed() && !fragment.getActivity().isFinishing() && fragment.getActivity() instanceof SendActivity) {
                        SendState.cancelAll();
                        P2pDiscovery mTransferServer = ((SendActivity) fragment.getActivity()).transferServer;
                        mTransferServer.disconnect();
                        mTransferServer.stopAdvertising();
                        Analytics.logEvent(fragment.getActivity(), "send_file_transport_failed");
                    }
                });
            }
        }
    }
}
