/*
 * Wraps two ways of talking to servers. Retrofit calls go to the content server, and their replies
 * reach listeners on the main thread. JSON-RPC requests go to aria2 over AriaClient.socket, with
 * request ids, futures and listeners kept in AriaWebSocketListener's shared maps. download waits
 * for aria2's reply and links the returned gid to its listener; deleteFile and onDownloadFinished
 * only send. The rest are small device and URL helpers.
 */
package app.data.loader;

import android.os.Handler;
import android.os.Looper;

import app.cache.network.ApiClient;
import app.cache.network.UrlListCallback;
import app.cache.network.VideoInfoCallback2;
import app.cache.network.listener.ActionListener;
import app.cache.network.listener.DetailListener;
import app.cache.network.listener.PlayInfoFallbackListener;
import app.cache.network.listener.PlayInfoListener;
import app.cache.network.listener.RetryListener;
import app.cache.network.listener.UrlListListener;
import app.cache.network.service.HttpService;
import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedResponse;
import app.data.model.dto.FeedResponseLegacy;
import app.download.aria.socket.AriaWebSocketListener;
import app.download.aria.socket.rpc.AriaRpcMethods;
import app.download.aria.socket.rpc.ResponseFuture;
import app.download.aria.socket.rpc.RpcRequest;
import app.download.aria.socket.rpc.TypedRpcRequest;
import app.video.aria.AriaDownloadListener;
import app.video.aria.rpc.client.AriaClient;

import com.google.gson.Gson;
import com.ralrilor.app.common.download.client.request.OptionsMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The content server's seven calls (Retrofit + Gson over OkHttp). Each returns its Call so the
 * caller can cancel it; the listener is called on the main thread.
 */
public class DataLoader {

    /** The one setting for the server; runs and tests point it at the stand-in on 127.0.0.1. */
    public static String baseUrl = System.getProperty("content.baseUrl", "http://127.0.0.1:8090/");

    /**
     * One Gson serves both the response converter and the JSON sent as parseVideo's extra, so both
     * use the same field mapping.
     */
    private static final Gson gson = new Gson();
    private static Retrofit retrofit;
    private static ApiService service;

    private static synchronized ApiService api() {
        // Rebuilds the Retrofit and the service whenever baseUrl has changed since the last build,
        // so a new server setting takes effect on the next call. synchronized keeps two threads
        // from building at once.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Callbacks are posted to a Handler on the main looper, so every listener below runs
            // on the main thread and may update views.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
            service = retrofit.create(ApiService.class);
        }
        return service;
    }

    /** Home feed: an empty typeCode returns every tab; an empty maxCursor pages past minCursor. */
    public static Call<FeedPageResponse> loadFeedPage(String typeName, String typeCode, String minCursor, String maxCursor, DetailListener listener) {
        Call<FeedPageResponse> call = api().feed(typeName, typeCode, minCursor, maxCursor);
        call.enqueue(new VideoInfoCallback2(listener));
        return call;
    }

    public static Call<FeedPageResponse> search(String typeCode, String cursor, String keyword, DetailListener listener) {
        Call<FeedPageResponse> call = api().search(typeCode, cursor, keyword);
        call.enqueue(new VideoInfoCallback2(listener));
        return call;
    }

    public static Call<ResponseBody> loadSuggestions(String text, UrlListListener listener) {
        Call<ResponseBody> call = api().suggestions(text);
        call.enqueue(new UrlListCallback(listener));
        return call;
    }

    /** Parses a page URL into its formats; onResult only for a body with success set. */
    public static Call<VideoDetail> parseVideo(final String pageUrl, Object extra, String configKey, final ActionListener listener) {
        // A null extra is sent as no parameter; any other value goes as its Gson JSON.
        Call<VideoDetail> call = api().parse(pageUrl, configKey, extra == null ? null : gson.toJson(extra));
        call.enqueue(new Callback<VideoDetail>() {
            @Override
            public void onResponse(Call<VideoDetail> call, Response<VideoDetail> response) {
                // Three cases fall to onStatus: a non-2xx code, an empty body, or a body whose
                // success is false. The last still reports the real status; for example, a 200
                // reply with success false gives "code 200".
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    listener.onResult(response.body());
                } else {
                    listener.onStatus(false, pageUrl, "code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<VideoDetail> call, Throwable t) {
                // Transport failures report the throwable's text with the same false flag, so
                // listeners see one failure path.
                listener.onStatus(false, pageUrl, String.valueOf(t));
            }
        });
        return call;
    }

    public static Call<FeedResponse> loadChannel(String channelId, String channelName, final PlayInfoListener listener) {
        Call<FeedResponse> call = api().channelInfo(channelId, channelName);
        call.enqueue(new Callback<FeedResponse>() {
            @Override
            public void onResponse(Call<FeedResponse> call, Response<FeedResponse> response) {
                // Only a 2xx reply whose body has code 0 counts as success. Any other code, an
                // empty body and a network failure all end in onEmpty, so the listener cannot tell
                // them apart.
                if (response.isSuccessful() && response.body() != null && response.body().code == 0) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<FeedResponse> call, Throwable t) {
                listener.onEmpty();
            }
        });
        return call;
    }

    /** A channel's videos page by page (cursor) with its lead video in list[0].item. */
    public static Call<FeedResponseLegacy> loadPlayInfo(String cursor, String uid, String extra, final PlayInfoFallbackListener listener) {
        Call<FeedResponseLegacy> call = api().channelVideos(cursor, uid, extra);
        call.enqueue(new Callback<FeedResponseLegacy>() {
            @Override
            public void onResponse(Call<FeedResponseLegacy> call, Response<FeedResponseLegacy> response) {
                // Same rule as loadChannel: code 0 goes to onSuccess, anything else to onEmpty.
                if (response.isSuccessful() && response.body() != null && response.body().code == 0) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onEmpty();
                }
            }

            @Override
            public void onFailure(Call<FeedResponseLegacy> call, Throwable t) {
                listener.onEmpty();
            }
        });
        return call;
    }

    public static Call<FeedPageResponse> loadRelatedVideos(String typeCode, String cursor, String title, String videoId, DetailListener listener) {
        Call<FeedPageResponse> call = api().related(typeCode, cursor, title, videoId);
        call.enqueue(new VideoInfoCallback2(listener));
        return call;
    }

    /** True while a VPN carries the active network (the Wi-Fi Direct transfer asks to close it). */
    public static boolean isVpnConnected() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) com.blankj.utilcode.util.Utils.getApp()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the capabilities are null and the
        // result is false.
        android.net.NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_VPN);
    }

    /** A random name of letters and digits, e.g. the transfer's "ifun_" device name. */
    public static String generateName(int length) {
        // Each character is drawn independently from these 62. A length of 0 or less gives an
        // empty string.
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        java.util.Random random = new java.util.Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Adds a download to aria2 (file dirPath/fileName); returns its gid, or null when refused or unanswered. */
    public static String download(String url, String dirPath, String fileName, AriaDownloadListener listener) {
        // aria2's dir and out options make the file land at dirPath/fileName.
        OptionsMap options = new OptionsMap();
        options.setOption("dir", dirPath);
        options.setOption("out", fileName);
        TypedRpcRequest<String> request = AriaRpcMethods.addUri(url, options);
        ResponseFuture future = new ResponseFuture();
        // The future and the listener are stored under the request id before sending, so a reply
        // that comes back at once still finds them.
        AriaWebSocketListener.futures.put(request.id, future);
        AriaWebSocketListener.pendingCallbacks.put(request.id, listener);
        AriaClient.socket.send(request);
        // Blocks the calling thread for up to 30 seconds, so this must not run on the main thread.
        JSONObject reply = future.await(30000);
        // The future is removed whether or not a reply came, so a reply arriving later finds no
        // waiter.
        AriaWebSocketListener.futures.remove(request.id);
        if (reply == null) return null;
        String gid = reply.optString("result");
        // Linking the gid to the listener makes tasksByGid non-empty, which lets ProgressPoller
        // send its requests, and ties later status replies for this gid to this listener.
        AriaWebSocketListener.tasksByGid.put(gid, listener);
        return gid;
    }

    /** Stops and drops an aria2 download (its file is left for the caller). */
    public static void deleteFile(String gid) {
        // The local entries go first so no more progress is handled for this gid. The remove
        // request is sent without waiting for aria2's answer.
        AriaWebSocketListener.tasksByGid.remove(gid);
        AriaWebSocketListener.startedGids.remove(gid);
        AriaClient.socket.send(AriaRpcMethods.forceRemove(gid));
    }

    public static URL resolveUrl(String base, String uri) {
        try {
            return new URL(new URL(base), uri);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Drops a finished download's result from aria2. */
    public static void onDownloadFinished(String gid) {
        // Sent without waiting for a reply; aria2 then drops the stored result for this gid.
        AriaClient.socket.send(new RpcRequest("aria2.removeDownloadResult", gid));
    }

    /** Sends the user's feedback to the app server. */
    public static void sendFeedback(String suggest, String contact, final RetryListener listener) {
        // Created per call from ApiClient, whose Retrofit follows the same baseUrl as this class.
        HttpService service = ApiClient.getInstance().retrofit.create(HttpService.class);
        service.sendFeedback(suggest, contact).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only failures reach the listener; a successful send calls nothing.
                if (!response.isSuccessful()) {
                    listener.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError();
            }
        });
    }
}
