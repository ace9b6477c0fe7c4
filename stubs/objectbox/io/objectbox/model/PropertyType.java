package io.objectbox.model;

/** Stand-in for ObjectBox's PropertyType (objectbox-java 2.9.1): the types the model uses. */
public final class PropertyType {
    public static final short Bool = 1;
    public static final short Int = 5;
    public static final short Long = 6;
    public static final short String = 9;
}
