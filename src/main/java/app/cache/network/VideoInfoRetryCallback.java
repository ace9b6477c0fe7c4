/*
 * Retrofit callback that hands a successful FeedPageResponse to a DetailListener, and reports
 * every other outcome through onError. A null listener receives nothing.
 */
package app.cache.network;

import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public final class VideoInfoRetryCallback implements Callback<FeedPageResponse> {
    public final DetailListener listener;

    @Override
    public void onResponse(Call<FeedPageResponse> call, Response<FeedPageResponse> response) {
        // Success needs three things at once: an HTTP success, a non-null body and a body code of
        // 0. A reply missing any of them is treated like onFailure.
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

    public VideoInfoRetryCallback(DetailListener listener) {
        this.listener = listener;
    }
}
