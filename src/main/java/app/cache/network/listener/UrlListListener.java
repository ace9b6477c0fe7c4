/*
 * UrlListCallback calls onSuccess with a non-empty match list and calls onEmpty otherwise.
 */
package app.cache.network.listener;

import java.util.List;

public interface UrlListListener {
    void onEmpty();

    void onSuccess(List<String> urlList);
}
