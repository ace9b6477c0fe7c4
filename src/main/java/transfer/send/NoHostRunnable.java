/*
 * Aborts the send on the UI thread when no peer address is set; with a null callback it does
 * nothing, and it casts the callback to SendTransferCallback.
 */
package transfer.send;

import app.ui.listener.SendTransferCallback;

public final class NoHostRunnable implements Runnable {
    public final SendCallback callback;

    public NoHostRunnable(SendCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        if(null != callback){
            ((SendTransferCallback)callback).onAbort();
        }
    }
}
