// Stands in for Realm's io.realm.RealmObject (Realm's native core can't run on the JVM). A model
// object is managed while it belongs to a store; its fields are the stored values.
package io.realm;

public abstract class RealmObject {
    transient RealmStore store;

    /** Removes the object; links to it from other stored objects become null, as in Realm. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not managed by Realm or was deleted.");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
