/*
 * Runs on the UI thread each time SendTask starts a file and updates the sender's waiting screen.
 * If the waiting fragment is still active, it cancels its wait timer. For the first file, while
 * the activity is alive, it creates a new ConnectStateFragment, fills it with the file's size,
 * index, count, peer address and name, shows it, and logs an analytics event. Otherwise it
 * refreshes the existing state fragment with the same details.
 */
package transfer.send;

import app.download.task.Analytics;
import app.ui.listener.SendTransferCallback;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.ConnectStateFragment;
import com.ralrilor.app.ivideo.ui.fragment.WaitingFragment;

public final class ReceiverAgreedRunnable implements Runnable {
    public final SendCallback callback;
    public final FileInfo fileInfo;

    public ReceiverAgreedRunnable(SendCallback callback, FileInfo fileInfo){
        this.callback = callback;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        if(null != callback){
            SendTransferCallback transferCallback = (SendTransferCallback)callback;
            WaitingFragment fragment = transferCallback.owner.waitingFragment;
            // Once the waiting fragment is stopped, the runnable does nothing.
            if(!fragment.stopped){
                fragment.cancelWaitTimer();
                // 第一个文件且界面可用时切换到连接状态界面
                if(fileInfo.currentIndex == 0 && fragment.getActivity() != null
                        && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()){
                    // The new state fragment is stored on the waiting fragment, so later files
                    // reach it through connectStateFragment.
                    WaitingFragment.setConnectStateFragment(fragment, ConnectStateFragment.newInstance(6));
                    fragment.connectStateFragment.setTaskInfo(fileInfo.length, fileInfo.currentIndex,
                            fileInfo.totalFileCount, fragment.connectInfo.address, fileInfo.displayFileName);
                    ((SendActivity)fragment.getActivity()).showFragment(fragment.connectStateFragment);
                    Analytics.logEvent(fragment.getActivity(), "send_file_agreed_by_receiver");
                }
                else {
                    // Reached for later files, and also for the first file when its activity is
                    // missing, finishing or destroyed; with no state fragment yet, nothing is
                    // updated.
                    ConnectStateFragment stateFragment = fragment.connectStateFragment;
                    if(null != stateFragment){
                        stateFragment.setTaskInfo(fileInfo.length, fileInfo.currentIndex,
                                fileInfo.totalFileCount, fragment.connectInfo.address, fileInfo.displayFileName);
                        fragment.connectStateFragment.updateTaskText(false);
                    }
                }
            }
        }
    }
}
