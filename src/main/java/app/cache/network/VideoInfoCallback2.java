package app.cache.network;

import app.cache.network.listener.DetailListener;
import app.data.model.dto.FeedPageResponse;

import i.b_2;
import i.c0;
import i.d_2;

/**
 * Hands a FeedPageResponse to a DetailListener. Only code 0 counts as success.
 */
public final class VideoInfoCallback2 implements d_2<FeedPageResponse> {
    public final DetailListener listener;

    @Override
    public void a(b_2<FeedPageResponse> call, c0<FeedPageResponse> response) {
        // Any HTTP failure, null body or non-zero code is reported through onError.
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

    public VideoInfoCallback2(DetailListener listener) {
        this.listener = listener;
    }
}
