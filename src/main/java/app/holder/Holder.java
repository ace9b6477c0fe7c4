/*
 * A generic interface with no members, implemented by WeakHolder.
 */
package app.holder;

public interface Holder<T> {
}
