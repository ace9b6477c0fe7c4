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
        final String cd = c.b.a.b.q.a(fragment.countdownSeconds * 1000, "mm:ss");
        if (fragment.j() != null) {
            fragment.j().runOnUiThread(() -> fragment.waitingTimeText.setText(cd));
            // Once the count reaches zero the timer is cancelled; the timeout work then runs on
            // the UI thread.
            if (fragment.countdownSeconds <= 0) {
                fragment.cancelWaitTimer();
                fragment.j().runOnUiThread(() -> {
                    // Setting running makes a later onAbort in SendTransferCallback return
                    // straight away.
                    fragment.running = true;
                    fragment.showConnectTimeout();
                    if (!fragment.j().isDestroyed() && !fragment.j().isFinishing() && fragment.j() instanceof SendActivity) {
                        SendState.cancelAll();
                        P2pDiscovery mTransferServer = ((SendActivity) fragment.j()).transferServer;
                        mTransferServer.disconnect();
                        mTransferServer.stopAdvertising();
                        Analytics.track(fragment.j(), "send_file_transport_failed");
                    }
                });
            }
        }
    }
}
