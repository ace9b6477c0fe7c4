package app.cache.event;

/**
 * Event without data; its subscribers only react to its arrival.
 */
public class EmptyEvent {
}
