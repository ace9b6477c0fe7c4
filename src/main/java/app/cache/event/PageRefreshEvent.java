package app.cache.event;

/**
 * Posted after a download is added; the downloading page reloads its list.
 */
public class PageRefreshEvent {
}
