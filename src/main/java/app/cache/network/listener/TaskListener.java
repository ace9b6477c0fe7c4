package app.cache.network.listener;

/**
 * Receives the body of a successful request.
 */
public interface TaskListener<T> {
    void onSuccess(T data);
}
