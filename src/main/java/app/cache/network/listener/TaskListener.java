package app.cache.network.listener;

/**
 * Marker interface that declares no callbacks.
 */
public interface TaskListener {
}
