package app.cache.network;

import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;

import i.b_2;
import i.c0;
import i.d_2;

/**
 * Has the same success rule as VideoInfoCallback2: the HTTP call succeeds, the body is not null
 * and the code is 0.
 */
public final class VideoInfoRetryCallback implements d_2<FeedPageResponse> {
    public final DetailListener listener;

    @Override
    public void a(b_2<FeedPageResponse> call, c0<FeedPageResponse> response) {
        // Every other outcome, including a non-zero code, goes to onError.
        if (response.a() && response.b != null && response.b.code == 0) {
            if (listener != null) {
                listener.onSuccess(response.b);
            }
        } else if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void a(b_2<FeedPageResponse> call, Throwable t) {
        if (listener != null) {
            listener.onError();
        }
    }

    public VideoInfoRetryCallback(DetailListener listener) {
        this.listener = listener;
    }
}
