/*
 * Routes each text frame from the aria2 WebSocket through four handlers in a fixed order:
 * notifications, progress replies, error-status replies, then add replies. The first handler that
 * returns true consumes the frame, and text that is not valid JSON is dropped. Static maps shared
 * by all instances tie request ids and gids to download listeners. An add reply moves a listener
 * from pendingCallbacks (keyed by request id) to tasksByGid (keyed by gid). startedGids gates
 * progress reports, and tellStatusIds and errorIds mark which reply ids are read as progress
 * batches or error details. Listener callbacks are posted to the main thread, and a close or
 * failure reports the disconnect to AriaClient.socket.
 */
package app.download.aria.socket;

import app.common.log.Logger;
import app.data.loader.DataLoader;
import app.video.aria.AriaDownloadListener;
import app.video.aria.rpc.client.AriaClient;
import app.download.aria.socket.rpc.AriaRpcMethods;
import app.download.aria.socket.rpc.ObjectTypeToken;
import app.download.aria.socket.rpc.ResponseFuture;
import app.download.aria.socket.rpc.RpcRequest;
import app.download.aria.socket.rpc.TypedRpcRequest;
import app.util.MainThread;

import com.ralrilor.app.common.download.client.AriaException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AriaWebSocketListener extends WebSocketListener {
    /**
     * Maps each request id to the future its caller waits on; handleAddResult only takes replies
     * whose id is present here.
     */
    public static volatile Map<Long, ResponseFuture> futures = new ConcurrentHashMap();
    public static volatile Map<String, AriaDownloadListener> tasksByGid = new ConcurrentHashMap();
    /**
     * Holds a listener by request id until the add reply arrives; handleAddResult removes the
     * entry in every outcome.
     */
    public static volatile Map<Long, AriaDownloadListener> pendingCallbacks = new ConcurrentHashMap();
    /**
     * Only gids in this set get progress or completion from tellStatus replies; a gid is added on
     * its start notification.
     */
    public static volatile Set<String> startedGids = Collections.newSetFromMap(new ConcurrentHashMap());
    public static volatile Set<Long> tellStatusIds = Collections.newSetFromMap(new ConcurrentHashMap());
    public static volatile Set<Long> errorIds = Collections.newSetFromMap(new ConcurrentHashMap());
    /**
     * Stops a second error reply for the same gid from calling onError again while the first call
     * is still queued.
     */
    public static volatile Set<String> handledErrorGids = Collections.newSetFromMap(new ConcurrentHashMap());

    @Override public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // 在连接建立后设置全局 WebSocket 为活跃连接
        AriaClient.socket.webSocket = webSocket;
        Logger.log("连接成功！");
    }

    public static void removeTaskOn(AriaWebSocketListener listener, String gid){
        listener.removeTask(gid);
    }

    @Override public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        try {
            JSONObject obj = new JSONObject(text);
            // Replies to tellStatus or error requests are matched before futures, so their ids
            // never reach handleAddResult. Notifications have no "id", so the later handlers throw
            // on getString and return false.
            if (handleNotification(obj)) return;
            if (handleTellStatusResult(obj)) return;
            if (handleErrorResult(obj)) return;
            if (handleAddResult(obj)) return;
        } catch (JSONException ignored) { }
    }

    @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        Logger.log("receive bytes:" + bytes.hex());
    }

    @Override public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Logger.log("closing:" + reason);
    }

    @Override public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.log("closed:" + reason);
        AriaClient.socket.onDisconnected();
    }

    @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        AriaClient.socket.onDisconnected();
    }

    public final boolean handleNotification(JSONObject obj) {
        String method;
        String gid = null;
        AriaDownloadListener found = null;
        try {
            method = obj.optString("method", null);
            // Only methods starting with "aria2.on" are treated as notifications; replies fall
            // through to the handlers below.
            if (method == null || !method.startsWith("aria2.on")) return false;
            String timedMethod = method + " times:" + System.currentTimeMillis();
            JSONArray params = obj.optJSONArray("params");
            int len = params.length();
            // Takes the first gid in params that has a registered listener; if none has one, the
            // frame is not consumed.
            for (int i = 0; i < len; i++) {
                JSONObject p = params.optJSONObject(i);
                gid = p.optString("gid");
                AriaDownloadListener t = tasksByGid.get(gid);
                if (t != null) { found = t; break; }
            }
        } catch (Exception ignored) {
            return false;
        }
        final String taskGid = gid;
        final AriaDownloadListener task = found;
        if (task == null) return false;
        try {
            switch (method) {
                case "aria2.onDownloadStart":
                    MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onStart(taskGid); } });
                    // Progress for this gid is reported only from now on.
                    startedGids.add(taskGid);
                    break;
                case "aria2.onDownloadPause":
                    MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onPause(); } });
                    break;
                case "aria2.onDownloadStop":
                    MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onStop(); } });
                    break;
                case "aria2.onDownloadComplete":
                    MainThread.mainHandler.post(new DownloadCompleteTask(this, task));
                    // The gid is unregistered after the callback is queued, so later status rows
                    // or notifications for it are ignored.
                    removeTaskOn(this, taskGid);
                    DataLoader.onDownloadFinished(taskGid);
                    break;
                case "aria2.onDownloadError":
                    // The notification carries no error details, so a tellStatus for the
                    // statusKeys fields is sent. Its id goes into errorIds before sending, so the
                    // reply cannot arrive unrecognised.
                    RpcRequest req = new TypedRpcRequest<>("aria2.tellStatus", new ObjectTypeToken(), taskGid, AriaRpcMethods.statusKeys);
                    errorIds.add(req.id);
                    AriaClient.socket.send(req);
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) { }
        // Also true for other aria2.on methods whose gid is registered, so the frame is consumed
        // with no action.
        return true;
    }

    public final boolean handleTellStatusResult(JSONObject obj) {
        try {
            Long id = Long.parseLong(obj.getString("id"));
            if (tellStatusIds.contains(id)) {
                // The result is an array of status objects. Example: totalLength "1000" and
                // completedLength "1000" posts progress and then completion, while totalLength "0"
                // posts nothing.
                JSONArray arr = obj.optJSONArray("result");
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject status = arr.optJSONObject(i);
                    String gid = status.optString("gid");
                    if (startedGids.contains(gid)) {
                        final AriaDownloadListener task = tasksByGid.get(gid);
                        if (task != null) {
                            // A non-numeric length throws, which abandons the remaining rows and
                            // leaves the id in tellStatusIds.
                            Long total = Long.parseLong(status.optString("totalLength"));
                            Long completed = Long.parseLong(status.optString("completedLength"));
                            Long speed = Long.parseLong(status.optString("downloadSpeed"));

                            if (total>0){
                                MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onProgress(total, completed, speed); } });
                            }

                            if (total > 0 && completed > 0 && completed.longValue() == total.longValue()) {
                                MainThread.mainHandler.post(new DownloadCompleteTask(this, task));
                                removeTaskOn(this, gid);
                                DataLoader.onDownloadFinished(gid);
                            }
                        }
                    }
                }
                // The id is removed once its batch is processed, so the set only holds outstanding
                // requests.
                tellStatusIds.remove(id);
                return true;
            }
        } catch (Exception ignored) { }
        return false;
    }

    public final boolean handleErrorResult(JSONObject obj) {
        try {
            Long id = Long.parseLong(obj.getString("id"));
            if (errorIds.contains(id)) {
                // For an error lookup the result is a single status object, not an array.
                JSONObject status = obj.optJSONObject("result");
                String gid = status.optString("gid");
                if (handledErrorGids.contains(gid)) return true;
                handledErrorGids.add(gid);
                final AriaDownloadListener task = tasksByGid.get(gid);
                if (task != null) {
                    Integer errorCode = Integer.parseInt(status.optString("errorCode"));
                    String errorMessage = status.optString("errorMessage");
                    String rpcStatus = status.optString("status");
                    MainThread.mainHandler.post(new Runnable() {
                        @Override public void run() {
                            if (task != null) {
                                task.onError(errorCode, errorMessage);
                                // Runs on the main thread after onError, so the gid can be handled
                                // again once the callback is done.
                                removeTaskOn(AriaWebSocketListener.this, gid);
                                handledErrorGids.remove(gid);
                            }
                        }
                    });
                    // The gid is unregistered on this thread right away, so notifications that
                    // arrive before the posted callback runs find no listener.
                    removeTask(gid);
                }
                // The id is dropped even when no listener was registered for the gid.
                errorIds.remove(id);
                return true;
            }
        } catch (Exception ignored) { }
        return false;
    }

    public final boolean handleAddResult(JSONObject obj) {
        try {
            // A reply whose id has no waiting future is not an add reply.
            ResponseFuture f = futures.get(Long.parseLong(obj.getString("id")));
            if (f == null) return false;
            Long id = Long.parseLong(obj.getString("id"));
            try {
                String result = obj.optString("result");
                // A reply with an "error" member throws here and takes the AriaException path.
                throwIfError(obj);
                // 有效的 gid 长度为 16
                if (result.length() == 16) {
                    // registered here, before the waiter wakes, so the next notification finds it
                    AriaDownloadListener added = pendingCallbacks.get(id);
                    if (added != null) tasksByGid.put(result, added);
                    // The waiter in ResponseFuture.await wakes and receives the whole reply
                    // object.
                    f.setResult(obj);
                } else {
                    // For any other result length the listener gets onError(-1) and the future is
                    // not set here, so its waiter gets null when its timeout ends.
                    final AriaDownloadListener task = pendingCallbacks.get(id);
                    MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onError(-1, "addDownload failed,invalid gid"); } });
                    return false;
                }
            } catch (AriaException e) {
                // The waiter wakes and await returns null.
                f.setError(e);
                final AriaDownloadListener task = pendingCallbacks.get(id);
                if (task != null) {
                    MainThread.mainHandler.post(new Runnable() { @Override public void run() { if (task != null) task.onError(-1, "addDownload failed,check exception"); } });
                    removeTask(obj.optString("result"));
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every path, including the early returns, so pendingCallbacks does not
                // keep finished requests.
                pendingCallbacks.remove(id);
            }
            return true;
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * Clears only the gid-keyed state; futures and the id sets are not touched.
     */
    public final void removeTask(String gid) {
        tasksByGid.remove(gid);
        startedGids.remove(gid);
    }

    /**
     * The aria2 "error" object is passed whole into the AriaException.
     */
    public final void throwIfError(JSONObject response) throws AriaException, JSONException {
        if (response.has("error")) {
            throw new AriaException(response.getJSONObject("error"));
        }
    }
}
