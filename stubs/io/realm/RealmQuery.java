// Stands in for Realm's io.realm.RealmQuery (Realm's native core can't run on the JVM): conditions
// on fields or link paths ("project.id"; a null link gives null), read by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, float value) {
        return where(fieldName, v -> v != null && ((Number) v).doubleValue() < value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(fieldName, Objects::isNull);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** Stable; null sorts first when ascending and last when descending, as in Realm. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> c = (a, b) -> compare(RealmStore.value(a, fieldName), RealmStore.value(b, fieldName));
        order = sortOrder == Sort.ASCENDING ? c : c.reversed();
        return this;
    }

    /** The largest value, or null when nothing matches. */
    public Number max(String fieldName) {
        Object max = null;
        for (E row : run()) {
            Object v = RealmStore.value(row, fieldName);
            if (compare(v, max) > 0) {
                max = v;
            }
        }
        return (Number) max;
    }

    public long count() {
        return run().size();
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Live results: they run this query again after the store has changed. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    List<E> run() {
        store.lock.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : store.table(clazz)) {
                if (conditions.stream().allMatch(c -> c.test(row))) {
                    rows.add(clazz.cast(row));
                }
            }
            if (order != null) {
                Collections.sort(rows, order);
            }
            return rows;
        } finally {
            store.lock.unlock();
        }
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        // Field names are checked only when a row is tested, so a wrong name on an empty table
        // gives no error; Realm rejects the name when the condition is added.
        conditions.add(row -> test.test(RealmStore.value(row, fieldName)));
        return this;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
