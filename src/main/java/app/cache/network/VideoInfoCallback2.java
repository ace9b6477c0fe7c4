/*
 * Retrofit callback that passes a FeedPageResponse to a DetailListener only when the HTTP call
 * succeeded and the body is present. Every other outcome, including a transport failure, calls
 * onError, and a null listener drops every outcome.
 */
package app.cache.network;

import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public final class VideoInfoCallback2 implements Callback<FeedPageResponse> {
    public final DetailListener listener;

    @Override
    public void onResponse(Call<FeedPageResponse> call, Response<FeedPageResponse> response) {
        // The body's code must be exactly 0. A successful HTTP reply with any other code goes to
        // onError, just like a network failure.
        if (response.isSuccessful() && response.body() != null && response.body().code == 0) {
            if (listener != null) {
                listener.onSuccess(response.body());
            }
        } else if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onFailure(Call<FeedPageResponse> call, Throwable t) {
        if (listener != null) {
            listener.onError();
        }
    }

    public VideoInfoCallback2(DetailListener listener) {
        this.listener = listener;
    }
}
