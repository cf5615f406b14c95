// Stands in for Realm's io.realm.OrderedRealmCollectionChangeListener (Realm's native core can't run
// on the JVM). The app declares a listener but never registers one.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
