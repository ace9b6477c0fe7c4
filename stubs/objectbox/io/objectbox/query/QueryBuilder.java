/*
 * Collects Java predicates and comparators that Query runs over the box's in-memory rows, where
 * ObjectBox builds a native query.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ObjectBox's QueryBuilder (objectbox-java 2.9.1): conditions are ANDed; string
 * equality ignores case, as 2.9.1's default does.
 */
public class QueryBuilder<T> {
    public static final int DESCENDING = 1;

    /** One condition on a row (id, property id -> value). */
    interface Condition {
        boolean matches(long id, Map<Integer, Object> row);
    }

    private final Box<T> box;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    static Object value(Property<?> property, long id, Map<Integer, Object> row) {
        return property.isId ? (Object) id : row.get(property.id);
    }

    static long number(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }

    public QueryBuilder<T> equal(final Property<T> property, final long value) {
        conditions.add((id, row) -> {
            Object v = value(property, id, row);
            return v != null && number(v) == value;
        });
        return this;
    }

    public QueryBuilder<T> notEqual(final Property<T> property, final long value) {
        conditions.add((id, row) -> number(value(property, id, row)) != value);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return equal(property, value ? 1 : 0);
    }

    public QueryBuilder<T> equal(final Property<T> property, final String value) {
        conditions.add((id, row) -> {
            Object v = value(property, id, row);
            return v != null && ((String) v).equalsIgnoreCase(value);
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    public QueryBuilder<T> order(final Property<T> property, int flags) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> next = (a, b) -> {
            Object va = value(property, a.getKey(), a.getValue());
            Object vb = value(property, b.getKey(), b.getValue());
            if (va instanceof String || vb instanceof String) {
                return String.CASE_INSENSITIVE_ORDER.compare(va == null ? "" : (String) va, vb == null ? "" : (String) vb);
            }
            return Long.compare(number(va), number(vb));
        };
        // Only DESCENDING is read from flags; ObjectBox also honours CASE_SENSITIVE, which is
        // ignored here, so strings always sort case-insensitively.
        if ((flags & DESCENDING) != 0) next = next.reversed();
        order = order == null ? next : order.thenComparing(next);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new ArrayList<>(conditions), order);
    }
}
