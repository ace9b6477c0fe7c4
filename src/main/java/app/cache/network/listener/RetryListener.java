/*
 * Declares no methods of its own, so onError from ErrorListener is its whole contract.
 */
package app.cache.network.listener;

public interface RetryListener extends ErrorListener {
}
