/*
 * Reports send progress from the shared SendState counters. doInBackground does nothing, so the
 * work happens in onSuccess: it computes a percentage and the bytes sent since the last report,
 * writes them into the callback's DownloadRecord, posts that record on the default EventBus, and
 * then moves reportedLength forward.
 */
package transfer.send;

import app.cache.record.DownloadRecord;
import app.ui.listener.SendTransferCallback;

import com.blankj.utilcode.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

public final class ProgressTask extends ThreadUtils.Task {

    public final SendCallback callback;

    public ProgressTask(SendCallback callback){
        this.callback = callback;
    }

    @Override
    public Object doInBackground() {
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        String s = "Send onSuccess progressTask, totalLength=" + SendState.totalLength +
                ", completedLength=" + SendState.completedLength;
        // Nothing is reported until both counters are positive, which also avoids dividing by
        // zero.
        if(SendState.totalLength <=0 || SendState.completedLength <=0){
            return ;
        }
        // Multiplying by 100 before dividing keeps the integer percentage exact, e.g. 2500 of
        // 10000 bytes gives 25.
        int progress = (int) ((SendState.completedLength * 100L) /SendState.totalLength);
        // For example, with 2500 bytes completed and 1000 already reported, delta is 1500.
        long delta = SendState.completedLength - SendState.reportedLength;
        if(null != callback){
            SendTransferCallback transferCallback = (SendTransferCallback)callback;
            DownloadRecord record = transferCallback.transferInfo;
            record.type = 1;
            record.status = progress;
            record.downloaded = delta;
            EventBus.getDefault().post(transferCallback.transferInfo);
        }
        // Advanced even when callback is null, so the next delta counts only bytes sent after this
        // point.
        SendState.reportedLength = SendState.completedLength;
    }

    @Override
    public void onFail(Throwable t) {
    }

    @Override
    public void onCancel() {

    }
}
