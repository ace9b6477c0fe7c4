/*
 * Sends URL-parsing requests through DataLoader and reports the results to the held view when it
 * is a UrlPlayerView. The view is read from the weak reference inherited from WeakHolder, so
 * results for a view that has been collected are dropped. Each returned Call is added to the
 * inherited items list.
 */
package app.player.presenter.impl;

import app.cache.network.listener.PlayInfoFallbackListener;
import app.data.loader.DataLoader;
import app.data.model.dto.FeedResponseLegacy;
import app.data.model.dto.FeedSection;
import app.download.task.Analytics;
import app.holder.WeakHolder;
import retrofit2.Call;
import app.player.presenter.ParsePresenter;
import app.player.view.UrlPlayerView;

public class DirectUrlPresenter<T> extends WeakHolder<T> implements ParsePresenter<T> {

    /**
     * playVideo is not used here; it is passed unchanged to showParseResult.
     */
    public void parseUrl(String url, final String pageUrl, String orgUrl, final boolean playVideo) {
        Call request = DataLoader.loadPlayInfo(url, pageUrl, orgUrl, new PlayInfoFallbackListener() {
            @Override
            public void onSuccess(FeedResponseLegacy feedResponse) {
                T t = ref.get();
                // Success is true only for a non-null response; onEmpty reports null with success
                // false.
                if (t instanceof UrlPlayerView) {
                    ((UrlPlayerView) t).showParseResult(feedResponse != null ? feedResponse : null, playVideo, feedResponse != null);
                }
            }

            @Override
            public void onEmpty() {
                T t = ref.get();
                if (t instanceof UrlPlayerView) {
                    ((UrlPlayerView) t).showParseResult(null, playVideo, false);
                }
            }

        });
        // Tracked with the other calls in items.
        items.add(request);
    }

    /**
     * Parses the page of a channel's lead video into its formats; ParseResultCallback hands them
     * to the view's showVideoInfo.
     */
    public void parseTargetUrl(String url, FeedSection section) {
        // The call is kept in items like the one from parseUrl.
        items.add(DataLoader.parseVideo(url, Analytics.buildParams(section), "key_parser_pre_play_remote",
                new ParseResultCallback(this, section)));
    }

}
