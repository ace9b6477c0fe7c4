/*
 * Posted by SendTask when an exception ends the send loop; on the UI thread it calls onAbort on
 * the callback, if one is present.
 */
package transfer.send;

import app.ui.listener.SendTransferCallback;

public final class SendErrorRunnable implements Runnable {
    public final SendCallback callback;

    public SendErrorRunnable(SendCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        if(null != callback){
            ((SendTransferCallback)callback).onAbort();
        }
    }
}
