package io.objectbox.model;

/** Stand-in for ObjectBox's EntityFlags (objectbox-java 2.9.1). */
public final class EntityFlags {
    public static final int USE_NO_ARG_CONSTRUCTOR = 1;
}
