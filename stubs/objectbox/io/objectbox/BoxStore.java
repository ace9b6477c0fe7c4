package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for ObjectBox's BoxStore (objectbox-java 2.9.1), used where no native ObjectBox library
 * is served (aarch64). Keeps each entity's rows in memory, keyed by id, as property id -> value
 * maps filled by the generated cursors' collect calls; ids are assigned from 1 and not reused.
 */
public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final Map<Class<?>, TreeMap<Long, Map<Integer, Object>>> tables = new HashMap<>();
    private final Map<Class<?>, Long> lastIds = new HashMap<>();
    private long lastCursorHandle;
    private boolean closed;

    BoxStore(BoxStoreBuilder builder) {
        // The _ classes must carry the entity and property ids of the model, as the native store checks.
        Map<String, String> model = new HashMap<>();
        for (String line : new String(builder.model, StandardCharsets.UTF_8).split("\n")) {
            int i = line.indexOf('=');
            if (i > 0) model.put(line.substring(0, i), line.substring(i + 1));
        }
        for (EntityInfo<?> info : builder.entityInfoList) {
            String name = info.getEntityName();
            checkId(model, name, info.getEntityId());
            for (Property<?> property : info.getAllProperties()) {
                checkId(model, name + "." + property.name, property.id);
            }
            entityInfos.put(info.getEntityClass(), info);
            tables.put(info.getEntityClass(), new TreeMap<Long, Map<Integer, Object>>());
            lastIds.put(info.getEntityClass(), 0L);
        }
    }

    private static void checkId(Map<String, String> model, String name, int id) {
        if (!String.valueOf(id).equals(model.get(name))) {
            throw new IllegalStateException("Model has no " + name + " with id " + id);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) throw new IllegalStateException("Store is closed");
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) throw new IllegalArgumentException(entityClass + " is not an entity of this store");
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    public synchronized void close() {
        closed = true;
        tables.clear();
    }

    /** No files are kept; all data went with close(). */
    public boolean deleteAllFiles() {
        // While the store is open this returns false, whereas ObjectBox throws
        // IllegalStateException.
        return closed;
    }

    /** Runs the entity's generated cursor, whose collect calls end in {@link #store}. */
    synchronized <T> long put(EntityInfo<T> info, T entity) {
        Cursor<T> cursor = info.getCursorFactory().createCursor(new Transaction(), ++lastCursorHandle, this);
        try {
            return cursor.put(entity);
        } finally {
            cursor.close();
        }
    }

    /** Id 0 inserts a new row under the next id; any other id writes that row. */
    synchronized long store(Class<?> entityClass, long id, Map<Integer, Object> row) {
        long lastId = lastIds.get(entityClass);
        if (id == 0) id = lastId + 1;
        // A caller-chosen id above the last one raises the sequence here; ObjectBox refuses such
        // ids unless the id property is assignable.
        lastIds.put(entityClass, Math.max(id, lastId));
        tables.get(entityClass).put(id, row);
        return id;
    }

    synchronized Map<Integer, Object> row(Class<?> entityClass, long id) {
        return tables.get(entityClass).get(id);
    }

    synchronized List<Map.Entry<Long, Map<Integer, Object>>> rows(Class<?> entityClass) {
        return new ArrayList<>(tables.get(entityClass).entrySet());
    }

    synchronized boolean remove(Class<?> entityClass, long id) {
        return tables.get(entityClass).remove(id) != null;
    }
}
