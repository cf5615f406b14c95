// Stands in for Realm's io.realm.OrderedRealmCollectionSnapshot (Realm's native core can't run on
// the JVM): the results as they were when the snapshot was taken.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class OrderedRealmCollectionSnapshot<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    OrderedRealmCollectionSnapshot(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
