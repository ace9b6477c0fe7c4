package io.objectbox.internal;

/** Stand-in for ObjectBox's IdGetter (objectbox-java 2.9.1). */
public interface IdGetter<T> {
    long getId(T object);
}
