package app.download.aria.socket.rpc;

import org.json.JSONObject;

/**
 * Holds either a result or an error, never both; waiters blocked on this object are woken on
 * either.
 */
public class ResponseFuture {
    public ResponseFuture(){
    }

    public volatile JSONObject result = null;

    public volatile Exception error = null;

    public synchronized void setError(Exception error) {
        this.error = error;
        this.result = null;
        notifyAll();
    }

    public synchronized void setResult(JSONObject result) {
        this.result = result;
        this.error = null;
        notifyAll();
    }
}
