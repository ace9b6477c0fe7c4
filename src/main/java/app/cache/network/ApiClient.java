package app.cache.network;

import android.os.Handler;
import android.os.Looper;

import app.data.loader.DataLoader;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the app's own server calls, on the same server setting as DataLoader; replies come
 * on the main thread, as DataLoader's do.
 */
public class ApiClient {
    public static ApiClient instance;
    public Retrofit retrofit;

    /**
     * Synchronized so two threads can't replace the instance at the same time.
     */
    public static synchronized ApiClient getInstance() {
        // The client is rebuilt whenever DataLoader.baseUrl no longer matches, so a changed server
        // setting takes effect on the next call. Retrofit rejects a base URL that doesn't end in
        // "/".
        if (instance == null || !instance.retrofit.baseUrl().toString().equals(DataLoader.baseUrl)) {
            instance = new ApiClient();
            instance.retrofit = new Retrofit.Builder()
                    .baseUrl(DataLoader.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return instance;
    }
}
