/*
 * The outcome is either onEmpty, with nothing, or onSuccess carrying a FeedResponse.
 */
package app.cache.network.listener;

import app.data.model.dto.FeedResponse;

public interface PlayInfoListener {
    void onEmpty();

    void onSuccess(FeedResponse response);
}
