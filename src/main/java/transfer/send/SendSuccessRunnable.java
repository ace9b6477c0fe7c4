/*
 * Passes a fully sent file to the callback's onFileSent on the UI thread; SendTask posts it when
 * the bytes sent equal the file's declared length.
 */
package transfer.send;

import app.ui.listener.SendTransferCallback;

import com.ralrilor.app.common.filetransfer.model.FileInfo;

public final class SendSuccessRunnable implements Runnable {
    public final SendCallback callback;
    public final FileInfo fileInfo;

    public SendSuccessRunnable(SendCallback callback, FileInfo fileInfo){
        this.callback = callback;
        this.fileInfo = fileInfo;
    }

    @Override
    public void run() {
        if(null != callback){
            ((SendTransferCallback)callback).onFileSent(fileInfo);
        }
    }
}
