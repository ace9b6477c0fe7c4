/*
 * Adds delivery of a FeedPageResponse to ErrorListener's single failure callback.
 */
package app.cache.network.listener;

import app.data.model.dto.FeedPageResponse;

public interface DetailListener extends ErrorListener {
    void onSuccess(FeedPageResponse feedResponse);
}
