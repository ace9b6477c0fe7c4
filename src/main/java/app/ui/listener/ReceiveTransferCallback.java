/*
 * Turns receive-side transfer events into UI updates and analytics. Progress is posted as a
 * DownloadRecord on EventBus, and the first accepted file swaps the waiting screen for a
 * connection-state screen. The last finished file posts a completion record; an abort shows a
 * failure state and deletes the unfinished file. The same DownloadRecord is changed and posted
 * each time, so subscribers receive one object again and again.
 */
package app.ui.listener;

import android.os.Handler;
import android.widget.Toast;

import app.transfer.server.FileReceiver;
import app.transfer.server.TransferCallback;
import app.cache.record.DownloadRecord;
import app.media.util.MediaUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import org.greenrobot.eventbus.EventBus;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateListener;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;
import app.download.task.Analytics;

/**
 * Receive-side transfer callback. currentFile holds the accepted file not yet finished so that onAbort can
 * delete its partial file.
 */
public class ReceiveTransferCallback implements TransferCallback {
    public FileInfo currentFile;
    public final ConnectStateListener owner;
    public final DownloadRecord transferInfo;

    public ReceiveTransferCallback(ConnectStateListener owner, DownloadRecord transferInfo) {
        this.owner = owner;
        this.transferInfo = transferInfo;
    }

    @Override
    public void onProgress(int progress, long speed) {
        // The record's fields are reused here: status carries the progress value and downloaded
        // carries the speed.
        transferInfo.type = 1;
        transferInfo.status = progress;
        transferInfo.downloaded = speed;
        EventBus.getDefault().post(transferInfo);
    }

    @Override
    public void onRequest(FileInfo fi) {
        // -2 means the free space is unknown; otherwise require twice the file size
        if (MediaUtils.getFreeSpace() != -2L && MediaUtils.getFreeSpace() < fi.length * 2) {
            // A 500 MB file needs at least 1000 MB free. With less, the server stops and the file
            // is never accepted, so currentFile is left unchanged.
            ToastUtils.showLong(R.string.insufficientr_space_str);
            FileReceiver.stopServer();
            return;
        }
        // currentFile is set before any UI work, so a later onAbort can delete this file even if
        // the screen update below is skipped.
        currentFile = fi;
        // Index 0 is the first file of a batch. Only then is a new connect-state fragment created
        // and switched in, and only while the activity is alive.
        if (fi.currentIndex == 0 && owner.waitingFragment.getActivity() != null &&
                !owner.waitingFragment.getActivity().isFinishing() && !owner.waitingFragment.getActivity().isDestroyed()) {
            owner.waitingFragment.connectStateFragment = ConnectStateFragment.newInstance(5);
            owner.waitingFragment.connectStateFragment.setTaskInfo(fi.length, fi.currentIndex, fi.totalFileCount, "Sender", fi.displayFileName);
            ((ReceiveActivity)(owner.waitingFragment.getActivity())).switchFragment(owner.waitingFragment.connectStateFragment);
            // receive_file_request_agreed 接收的选项，同意发送端发送文件请求
            Analytics.logEvent(owner.waitingFragment.getActivity(), "receive_file_request_agreed");
        } else {
            // For later files, or when the activity was not usable at index 0, the existing screen
            // is updated; if none was ever created, the update is skipped.
            if (owner.waitingFragment.connectStateFragment != null) {
                owner.waitingFragment.connectStateFragment.setTaskInfo(fi.length, fi.currentIndex, fi.totalFileCount, "Sender", fi.displayFileName);
                owner.waitingFragment.connectStateFragment.updateTaskText(true);
            }
        }
    }

    @Override
    public void onFinished(FileInfo fi) {
        // Cleared first, so an abort arriving after this point does not delete a file that
        // finished.
        currentFile = null;
        WaitingFragment.storeVideoInfo(owner.waitingFragment, fi);
        // currentIndex is zero-based, so with totalFileCount 3 the file at index 2 triggers
        // completion.
        if (fi.currentIndex == fi.totalFileCount - 1) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The completion record is posted one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The record's fields are reused for the summary; progress holds the last
                    // file's index.
                    transferInfo.type = 2;
                    transferInfo.size = fi.length;
                    transferInfo.progress = fi.currentIndex;
                    transferInfo.name = fi.displayFileName;
                    EventBus.getDefault().post(transferInfo);
                }
            }, 1000);
            // receive_file_transport_completed 接收传输完成
            Analytics.logEvent(owner.waitingFragment.getActivity(), "receive_file_transport_completed");
        }
        // receive_single_complete 单个完成
        Analytics.logEvent(owner.waitingFragment.getActivity(), "receive_single_complete");
    }

    @Override
    public void onAbort() {
        if (owner.waitingFragment.getActivity() != null) {
            if (owner.waitingFragment.connectStateFragment != null) {
                // If the connection screen is already marked cancelled, no failure state is shown
                // and nothing is logged.
                if (!owner.waitingFragment.connectStateFragment.isCancel) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // One second later the screen shows the failed state and the receiving
                            // server is stopped.
                            owner.waitingFragment.connectStateFragment.setConnectState(2);
                            FileReceiver.stopServer();
                        }
                    }, 1000);
                    // receive_file_transport_aborted 接收传输中止
                    Analytics.logEvent(owner.waitingFragment.getActivity(), "receive_file_transport_aborted");
                }
            } else {
                // With no connection screen yet, a failure screen is switched in instead.
                ConnectStateFragment failedFragment = ConnectStateFragment.newInstance(4);
                ((ReceiveActivity)owner.waitingFragment.getActivity()).switchFragment(failedFragment);
                // receive_file_transport_failed 接收传输失败
                Analytics.logEvent(owner.waitingFragment.getActivity(), "receive_file_transport_failed");
            }
        }
        // This runs even without an activity, so a partial file is removed whenever one was
        // accepted but not finished.
        if (currentFile != null)
            FileUtils.delete(currentFile.saveFilePath);

    }
}
