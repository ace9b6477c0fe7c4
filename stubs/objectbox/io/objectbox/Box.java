package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ObjectBox's Box (objectbox-java 2.9.1): puts entities through their generated
 * cursor and reads rows back into new entities, field by field (fields named as the properties).
 */
public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    public long put(T entity) {
        return store.put(entityInfo, entity);
    }

    public void put(Collection<T> entities) {
        // If one entity fails, those before it stay stored; ObjectBox puts the whole collection in
        // one transaction.
        synchronized (store) {
            for (T entity : entities) {
                put(entity);
            }
        }
    }

    public T get(long id) {
        Map<Integer, Object> row = store.row(entityInfo.getEntityClass(), id);
        return row == null ? null : internalRead(id, row);
    }

    public boolean remove(long id) {
        return store.remove(entityInfo.getEntityClass(), id);
    }

    public void remove(Collection<T> entities) {
        synchronized (store) {
            for (T entity : entities) {
                remove(entityInfo.getIdGetter().getId(entity));
            }
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** For Query: the stored rows at this moment, by ascending id. */
    public List<Map.Entry<Long, Map<Integer, Object>>> internalRows() {
        return store.rows(entityInfo.getEntityClass());
    }

    /** For Query: a new entity from one stored row; absent values (null strings) read as null. */
    public T internalRead(long id, Map<Integer, Object> row) {
        try {
            T entity = entityInfo.getEntityClass().newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Field field = entityInfo.getEntityClass().getDeclaredField(property.name);
                field.setAccessible(true);
                Object value = property.isId ? id : row.get(property.id);
                Number number = value instanceof Number ? (Number) value : 0;
                if (property.type == boolean.class) {
                    field.setBoolean(entity, number.longValue() != 0);
                } else if (property.type == int.class) {
                    field.setInt(entity, number.intValue());
                } else if (property.type == long.class) {
                    field.setLong(entity, number.longValue());
                } else {
                    field.set(entity, value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + entityInfo.getEntityName(), e);
        }
    }
}
