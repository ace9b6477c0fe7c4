/*
 * Callers receive either onEmpty with no result or onSuccess with a FeedResponseLegacy.
 */
package app.cache.network.listener;

import app.data.model.dto.FeedResponseLegacy;

public interface PlayInfoFallbackListener {
    void onEmpty();

    void onSuccess(FeedResponseLegacy response);
}
