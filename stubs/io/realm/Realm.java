// Stands in for Realm's io.realm.Realm (Realm's native core can't run on the JVM). Every instance
// and thread opened on one file shares that file's RealmStore; a transaction holds its lock.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Called once per process start: stores opened from here on read their files afresh. */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
        RealmStore.forgetAll();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Also re-reads the file when it was replaced since the store last wrote or read it. */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first.");
        }
        return new Realm(RealmStore.open(defaultConfiguration));
    }

    /** An instance holds only its file's store, which stays open for the others. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        // The lock is reentrant, so a second begin on the same thread nests without error, where
        // Realm throws; each begin then needs its own commit.
        store.lock.lock();
    }

    /** Saves the whole store to its file, then lets other threads in. */
    public void commitTransaction() {
        try {
            store.commit();
        } finally {
            store.lock.unlock();
        }
    }

    /** Stores the object itself (and the unstored objects it links to) and returns it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkInTransaction();
        // There is no primary-key check, so an object with an existing key is added beside it,
        // where Realm's copyToRealm throws.
        store.add(object);
        return object;
    }

    /** Detached deep copies: changing them leaves the store as it is. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        ArrayList<E> copies = new ArrayList<>();
        Map<Object, Object> copied = new IdentityHashMap<>();
        store.lock.lock();
        try {
            for (E object : realmObjects) {
                copies.add(RealmStore.copy(object, copied));
            }
        } finally {
            store.lock.unlock();
        }
        return copies;
    }

    /** Writes the current data to destination, a file that can later be copied back and opened. */
    public void writeCopyTo(File destination) {
        store.lock.lock();
        try {
            store.write(destination);
        } finally {
            store.lock.unlock();
        }
    }
}
