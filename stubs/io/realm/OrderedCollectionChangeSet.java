// Stands in for Realm's io.realm.OrderedCollectionChangeSet (Realm's native core can't run on the
// JVM). The app only names the type.
package io.realm;

public interface OrderedCollectionChangeSet {
}
