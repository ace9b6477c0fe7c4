/*
 * Runs one background timer that, after a one-second delay, sends aria2.tellActive over the shared
 * socket once a second. start and stop may be called repeatedly.
 */
package app.download.aria.socket;

import app.download.aria.socket.rpc.AriaRpcMethods;
import app.download.aria.socket.rpc.ObjectTypeToken;
import app.download.aria.socket.rpc.RpcRequest;
import app.download.aria.socket.rpc.TypedRpcRequest;
import app.video.aria.rpc.client.AriaClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asks aria2 every second for its active downloads (aria2.tellActive); the replies feed
 * AriaWebSocketListener.handleTellStatusResult, which reports progress.
 */
public final class ProgressPoller {
    private static ScheduledExecutorService scheduler;

    public static synchronized void start() {
        // A second start while the timer runs does nothing, so only one timer sends at a time.
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override public void run() {
                // Skips the tick while the socket is not open or no download is tracked.
                // DataLoader.download adds to tasksByGid, so polling begins with the first
                // accepted download.
                if (AriaClient.socket.webSocket == null || AriaWebSocketListener.tasksByGid.isEmpty()) return;
                RpcRequest req = new TypedRpcRequest<>("aria2.tellActive", new ObjectTypeToken(), AriaRpcMethods.statusKeys);
                // The id is recorded before sending so it is already known when the reply comes
                // back.
                AriaWebSocketListener.tellStatusIds.add(req.id);
                AriaClient.socket.send(req);
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    public static synchronized void stop() {
        // shutdownNow stops the timer, and clearing the field lets a later start create a new one.
        if (scheduler != null) scheduler.shutdownNow();
        scheduler = null;
    }
}
