package io.objectbox.model;

/** Stand-in for ObjectBox's PropertyFlags (objectbox-java 2.9.1): the flags the model uses. */
public final class PropertyFlags {
    public static final int ID = 1;
    public static final int NOT_NULL = 4;
}
