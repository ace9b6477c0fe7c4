/*
 * onResult delivers a VideoDetail, and onStatus reports a success flag with two strings.
 */
package app.cache.network.listener;

import app.data.model.VideoDetail;

public interface ActionListener {
    void onResult(VideoDetail videoDetail);

    void onStatus(boolean success, String message, String extra);
}
