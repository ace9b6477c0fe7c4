/*
 * A single callback with no arguments, extended by DetailListener and RetryListener.
 */
package app.cache.network.listener;

public interface ErrorListener {
    void onError();
}
