package core.util.common.helper;

/**
 * Starts a log message; the caller appends to it.
 */
public final class LogBuilder {
    public static StringBuilder log(String message) {
        // A new builder on every call; nothing is logged until the caller does it.
        return new StringBuilder(message);
    }
}
