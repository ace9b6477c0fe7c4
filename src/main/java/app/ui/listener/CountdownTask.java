/*
 * Each timer tick lowers the waiting fragment's countdownSeconds by one and shows the remaining
 * time. When the count reaches zero, it stops the timer and, on the UI thread, marks the fragment
 * stopped and shows the connect timeout. In that case it also tears down the send session. The
 * task reads and writes the fragment's fields directly, so the fragment must outlive the timer.
 */
package app.ui.listener;

import wifi.p2p.P2pDiscovery;
import app.download.task.Analytics;
import app.media.util.MediaUtils;

import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;
import transfer.send.SendState;

import android.app.Activity;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final WaitingFragment fragment;

    public CountdownTask(WaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This runs on the Timer's background thread, which is why every view change below is
        // posted with runOnUiThread. The decrement comes before formatting, so a start value of 60
        // first shows 59.
        fragment.countdownSeconds--;
        // The seconds are shown as minutes and seconds, for example 75 becomes "01:15".
        final String cd = MediaUtils.formatDuration(fragment.countdownSeconds);
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.waitingTimeText.setText(cd));
            // The test uses <= rather than ==, so a count that is already zero or negative still
            // ends the wait. Cancelling the timer first stops further ticks from repeating the
            // timeout handling.
            if (fragment.countdownSeconds <= 0) {
                fragment.cancelWaitTimer();
                activity.runOnUiThread(() -> {
                    // Setting stopped makes a later onAbort in SendTransferCallback return
                    // straight away.
                    fragment.stopped = true;
                    fragment.showConnectTimeout();
                    // Teardown applies only when the host is a live SendActivity. It cancels
                    // pending sends, disconnects and stops advertising on the transfer server,
                    // then logs the failure.
                    if (!activity.isDestroyed() && !activity.isFinishing() && activity instanceof SendActivity) {
                        SendState.cancelAll();
                        P2pDiscovery mTransferServer = ((SendActivity) activity).transferServer;
                        mTransferServer.disconnect();
                        mTransferServer.stopAdvertising();
                        Analytics.logEvent(activity, "send_file_transport_failed");
                    }
                });
            }
        }
    }
}
