// Stands in for Realm's io.realm.RealmResults (Realm's native core can't run on the JVM): a live
// list that runs its query again whenever the store changed since it was last read.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long seenVersion;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        long version = query.store.version;
        List<E> current = rows;
        if (current == null || version != seenVersion) {
            current = query.run();
            rows = current;
            seenVersion = version;
        }
        return current;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates the rows as they are now, so deleting while iterating is safe, as in Realm. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean deleteAllFromRealm() {
        query.store.checkInTransaction();
        for (E row : new ArrayList<>(rows())) {
            query.store.delete(row);
        }
        // Always true here, even when nothing matched; Realm returns false for empty results.
        return true;
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(new ArrayList<>(rows()));
    }
}
