/*
 * Holds one reply. The socket thread calls setResult or setError, which wakes the caller blocked
 * in await, and that caller then gets the reply object or null.
 */
package app.download.aria.socket.rpc;

import org.json.JSONObject;

public class ResponseFuture {
    public ResponseFuture(){
    }

    public volatile JSONObject result = null;

    public volatile Exception error = null;

    public synchronized void setError(Exception error) {
        this.error = error;
        // Clearing the other field leaves exactly one of the two set, which ends await's loop.
        this.result = null;
        notifyAll();
    }

    public synchronized void setResult(JSONObject result) {
        this.result = result;
        this.error = null;
        notifyAll();
    }

    /** Waits up to timeoutMs for the reply; returns the result, or null on error or timeout. */
    public synchronized JSONObject await(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (result == null && error == null) {
            long left = end - System.currentTimeMillis();
            // A timeout of zero or less returns at once with the current result.
            if (left <= 0) break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, returning null unless a result already
                // arrived.
                break;
            }
        }
        return result;
    }
}
