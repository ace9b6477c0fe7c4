/*
 * Retrofit callback that forwards only 2xx replies to a TaskListener, passing the body even when
 * it is null. Non-2xx replies and transport failures lead to no call on the listener at all.
 */
package app.cache.network;

import app.cache.network.listener.TaskListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes a successful response body to the listener; failures are dropped.
 */
public class UpdateCallback<T> implements Callback<T> {
    public final TaskListener<T> listener;

    public UpdateCallback(TaskListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            listener.onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
