/*
 * Declares a single no-argument onComplete method for implementers to handle.
 */
package app.videodetail.player;

public interface PlayCompleteCallback {
    void onComplete();
}
