package net.request;

import app.cache.network.ApiClient;
import app.cache.network.listener.RetryListener;
import app.cache.network.service.HttpService;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the user's feedback to the app server.
 */
public class DataLoader {

    public static void sendFeedback(String suggest, String contact, final RetryListener listener) {
        HttpService service = ApiClient.getInstance().retrofit.create(HttpService.class);
        service.sendFeedback(suggest, contact).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
