package app.video.aria.rpc.client;

import android.util.Log;

import app.download.aria.socket.AriaWebSocketListener;
import app.download.aria.socket.ProgressPoller;
import app.download.aria.socket.rpc.RpcRequest;

import com.ralrilor.app.common.download.aria2.Aria2Launcher;
import com.ralrilor.app.common.download.aria2.BadEnvironmentException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The one JSON-RPC websocket to the local aria2c; it starts aria2c and connects on first use.
 */
public class AriaClient {
    /**
     * The single shared client; all requests go through it.
     */
    public static final AriaClient socket = new AriaClient();

    /** Set by AriaWebSocketListener once the connection is open. */
    public volatile WebSocket webSocket;
    /**
     * Guarded by the instance lock; stops a second websocket being opened while the first is still
     * connecting.
     */
    private boolean connecting;

    public synchronized void connect() {
        if (webSocket != null || connecting) return;
        try {
            // On failure connecting stays false, so a later call tries again.
            Aria2Launcher.start();
        } catch (BadEnvironmentException e) {
            Log.e("AriaClient", "aria2c not started", e);
            return;
        }
        connecting = true;
        Request request = new Request.Builder().url("ws://127.0.0.1:" + Aria2Launcher.port() + "/jsonrpc").build();
        new OkHttpClient().newWebSocket(request, new AriaWebSocketListener());
        ProgressPoller.start();
    }

    /** Sends the request, connecting first (waits up to 10 s for the connection). */
    public void send(RpcRequest request) {
        WebSocket ws = webSocket;
        // Up to 100 tries of 100 ms, about 10 s; repeated connect calls do nothing while one is
        // opening.
        for (int i = 0; ws == null && i < 100; i++) {
            connect();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // When interrupted, the request is dropped unsent.
                return;
            }
            ws = webSocket;
        }
        try {
            // Still unconnected after the wait: the request is dropped without an error.
            if (ws != null) ws.send(request.toJson().toString());
        } catch (Exception e) {
            Log.e("AriaClient", "send " + request.method, e);
        }
    }

    public synchronized void onDisconnected() {
        webSocket = null;
        // Clearing connecting lets the next connect open a fresh websocket.
        connecting = false;
    }

    /** Closes the connection (aria2c keeps running). */
    public synchronized void close() {
        if (webSocket != null) webSocket.close(1000, "bye");
        onDisconnected();
        ProgressPoller.stop();
    }
}
