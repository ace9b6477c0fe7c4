package io.objectbox;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ObjectBox's BoxStoreBuilder (objectbox-java 2.9.1): the model and the entities of an in-memory BoxStore. */
public class BoxStoreBuilder {
    final byte[] model;
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    /** Nothing is written to disk, so the context is not needed. */
    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    public BoxStore build() {
        return new BoxStore(this);
    }
}
