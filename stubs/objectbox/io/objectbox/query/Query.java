/*
 * Offers only find, findFirst and count; ObjectBox's Query also has findIds, remove and
 * setParameter.
 */
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stand-in for ObjectBox's Query (objectbox-java 2.9.1): runs its conditions over the rows stored when it runs. */
public class Query<T> {
    private final Box<T> box;
    private final List<QueryBuilder.Condition> conditions;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, List<QueryBuilder.Condition> conditions, Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.conditions = conditions;
        this.order = order;
    }

    private List<Map.Entry<Long, Map<Integer, Object>>> matches() {
        List<Map.Entry<Long, Map<Integer, Object>>> result = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : box.internalRows()) {
            boolean all = true;
            for (QueryBuilder.Condition condition : conditions) {
                all &= condition.matches(row.getKey(), row.getValue());
            }
            if (all) result.add(row);
        }
        if (order != null) result.sort(order);
        return result;
    }

    public List<T> find() {
        List<T> entities = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : matches()) {
            entities.add(box.internalRead(row.getKey(), row.getValue()));
        }
        return entities;
    }

    public T findFirst() {
        List<T> entities = find();
        return entities.isEmpty() ? null : entities.get(0);
    }

    public long count() {
        return matches().size();
    }
}
