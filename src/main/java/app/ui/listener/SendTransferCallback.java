/*
 * Reports send progress and failure. Each finished file is logged, and the last one posts a
 * completion DownloadRecord on EventBus one second later. An abort stops the wait timer, then
 * either marks the current connection screen aborted or shows a failure screen. onAbort honours
 * the stopped flag set by CountdownTask, so an abort after a timeout has been shown adds no second
 * failure screen.
 */
package app.ui.listener;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import transfer.send.SendCallback;
import transfer.send.SendState;
import app.cache.record.DownloadRecord;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.ConnectListener;
import org.greenrobot.eventbus.EventBus;
import app.download.task.Analytics;

public class SendTransferCallback implements SendCallback {
    public final ConnectListener owner;
    public final DownloadRecord transferInfo;

    public SendTransferCallback(ConnectListener owner, DownloadRecord transferInfo) {
        this.owner = owner;
        this.transferInfo = transferInfo;
    }

    @Override
    public void onFileSent(FileInfo fi) {
        // The index is zero-based, so the file at totalFileCount - 1 is the last one, for example
        // index 4 of 5.
        if (fi.currentIndex == fi.totalFileCount - 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The shared record is reused for the summary; progress carries the last
                    // file's index.
                    transferInfo.type = 2;
                    transferInfo.size = fi.length;
                    transferInfo.progress = fi.currentIndex;
                    transferInfo.name = fi.displayFileName;
                    EventBus.getDefault().post(transferInfo);
                }
            }, 1000);
            // send_file_transport_completed 发送传输完成
            Analytics.logEvent(owner.waitingFragment.getActivity(), "send_file_transport_completed");
        }
        // send_single_complete 发送单个完成
        Analytics.logEvent(owner.waitingFragment.getActivity(), "send_single_complete");
    }

    @Override
    public void onAbort() {
        // Nothing happens when the fragment's stopped flag is set, for example after a timeout has
        // already been shown, or when the activity is gone.
        if (owner.waitingFragment.stopped || owner.waitingFragment.getActivity() == null ||
                owner.waitingFragment.getActivity().isFinishing() || owner.waitingFragment.getActivity().isDestroyed()) {
            return;
        }
        // Stopping the wait timer here keeps CountdownTask from later showing a timeout over the
        // abort state.
        owner.waitingFragment.cancelWaitTimer();
        Context ctx = null;
        if (owner.waitingFragment.connectStateFragment != null) {
            // If the connection screen is already cancelled, nothing more happens.
            if (!owner.waitingFragment.connectStateFragment.isCancel) {
                owner.waitingFragment.connectStateFragment.setConnectState(3);
                // All remaining sends are cancelled once the screen shows the aborted state.
                SendState.cancelAll();
                ctx = owner.waitingFragment.getActivity();
                Analytics.logEvent(ctx, "send_file_transport_aborted");
            }
        } else {
            // Falls back to "Sender" when the connection has no address; the name fills the
            // connect_failed format string.
            String senderName = TextUtils.isEmpty(owner.waitingFragment.connectInfo.address) ? "Sender" : owner.waitingFragment.connectInfo.address;
            ConnectStateFragment failedFragment = ConnectStateFragment.newInstance(4);
            failedFragment.errorMessage = String.format(owner.waitingFragment.getString(R.string.connect_failed), senderName);
            ((SendActivity) (owner.waitingFragment.getActivity())).showFragment(failedFragment);
            ctx = owner.waitingFragment.getActivity();
            // send_file_transport_failed Send transfer failed.
            Analytics.logEvent(ctx, "send_file_transport_failed");
        }

    }


}
