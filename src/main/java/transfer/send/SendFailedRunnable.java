/*
 * Posted when a file's sent byte count differs from its declared length; on the UI thread it
 * aborts through the callback, if one is present.
 */
package transfer.send;

import app.ui.listener.SendTransferCallback;

public final class SendFailedRunnable implements Runnable {
    public final SendCallback callback;

    public SendFailedRunnable(SendCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        if(null != callback){
            ((SendTransferCallback)callback).onAbort();
        }
    }
}
