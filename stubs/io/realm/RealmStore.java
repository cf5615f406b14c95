// Stands in for Realm's storage core (native, can't run on the JVM): the objects of one database
// file, kept per class and shared by every Realm instance and thread, saved to the file as JSON
// (a RealmSchema) on each commit and read back, migrated if older, when first opened.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    final ReentrantLock lock = new ReentrantLock();
    // Raised by every change; live results run their query again when it moved.
    volatile long version;
    private final RealmConfiguration config;
    /**
     * Model objects are kept as they are, so a setter on a managed object changes it at once with
     * no transaction check, and the change is saved at the next commit; Realm throws for writes
     * made outside a transaction.
     */
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    // Length, date and checksum of the file as this store last wrote or read it.
    private String fileStamp;

    private RealmStore(RealmConfiguration config) {
        this.config = config;
    }

    static RealmStore open(RealmConfiguration config) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(config.file.getPath(), path -> new RealmStore(config));
        }
        store.lock.lock();
        try {
            if (config.file.exists() && !stamp(config.file).equals(store.fileStamp)) {
                store.load();
            }
        } finally {
            store.lock.unlock();
        }
        return store;
    }

    static void forgetAll() {
        synchronized (STORES) {
            STORES.clear();
        }
    }

    void checkInTransaction() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    void add(RealmObject object) {
        if (object.store == this) {
            return;
        }
        object.store = this;
        table(object.getClass()).add(object);
        version++;
        for (Field f : fields(object.getClass()).values()) {
            Object target = get(f, object);
            if (target instanceof RealmObject) {
                add((RealmObject) target);
            }
        }
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(object);
        object.store = null;
        version++;
        for (List<RealmObject> rows : tables.values()) {
            for (RealmObject row : rows) {
                for (Field f : fields(row.getClass()).values()) {
                    if (get(f, row) == object) {
                        set(f, row, null);
                    }
                }
            }
        }
    }

    /**
     * Changes are applied to the objects as they happen and are never undone; Realm discards an
     * uncommitted transaction's changes when it is cancelled.
     */
    void commit() {
        version++;
        write(config.file);
        fileStamp = stamp(config.file);
    }

    /** The file holds a RealmSchema: per class its Java name, field types and rows. */
    void write(File file) {
        RealmSchema schema = new RealmSchema();
        schema.schemaVersion = config.schemaVersion;
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            RealmObjectSchema c = new RealmObjectSchema(table.getKey().getName());
            for (Field f : fields(table.getKey()).values()) {
                c.fields.put(f.getName(), typeName(f.getType()));
            }
            for (RealmObject object : table.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Field f : fields(table.getKey()).values()) {
                    Object v = get(f, object);
                    row.put(f.getName(), v instanceof RealmObject ? primaryKey(v) : v instanceof Date ? (Object) ((Date) v).getTime() : v);
                }
                c.rows.add(row);
            }
            schema.classes.add(c);
        }
        try {
            // Files.write replaces an existing file, so writeCopyTo overwrites its destination
            // here, where Realm requires a destination that does not exist yet.
            Files.write(file.toPath(), GSON.toJson(schema).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    /** Reads the file, migrating it first when its schema version is older, and saves it if so. */
    private void load() {
        RealmSchema schema;
        try {
            // The file must hold this stub's JSON; a database file written by Realm itself is
            // binary and fails to parse here.
            schema = GSON.fromJson(new String(Files.readAllBytes(config.file.toPath()), StandardCharsets.UTF_8), RealmSchema.class);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + config.file, e);
        }
        boolean migrated = schema.schemaVersion < config.schemaVersion;
        if (migrated) {
            config.migration.migrate(new DynamicRealm(schema), schema.schemaVersion, config.schemaVersion);
        }
        tables.clear();
        Map<String, RealmObject> byKey = new HashMap<>();
        List<Object[]> links = new ArrayList<>();
        for (RealmObjectSchema c : schema.classes) {
            Class<?> clazz;
            try {
                clazz = Class.forName(c.name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No model class " + c.name, e);
            }
            List<RealmObject> rows = table(clazz);
            for (Map<String, Object> row : c.rows) {
                RealmObject object = newInstance(clazz);
                object.store = this;
                for (Field f : fields(clazz).values()) {
                    Object v = row.get(f.getName());
                    if (v == null) {
                        continue;
                    }
                    if (RealmObject.class.isAssignableFrom(f.getType())) {
                        links.add(new Object[]{object, f, f.getType().getName() + "/" + v});
                    } else {
                        set(f, object, fromFile(v, f.getType()));
                    }
                }
                byKey.put(c.name + "/" + primaryKey(object), object);
                rows.add(object);
            }
        }
        for (Object[] link : links) {
            set((Field) link[1], link[0], byKey.get((String) link[2]));
        }
        version++;
        if (migrated) {
            write(config.file);
        }
        fileStamp = stamp(config.file);
    }

    private static Object fromFile(Object v, Class<?> type) {
        if (type == int.class || type == Integer.class) return ((Number) v).intValue();
        if (type == long.class || type == Long.class) return ((Number) v).longValue();
        if (type == float.class || type == Float.class) return ((Number) v).floatValue();
        if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
        if (type == Date.class) return new Date(((Number) v).longValue());
        return v;
    }

    private static String stamp(File file) {
        try {
            CRC32 crc = new CRC32();
            crc.update(Files.readAllBytes(file.toPath()));
            return file.length() + ":" + file.lastModified() + ":" + crc.getValue();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    static String typeName(Class<?> type) {
        return RealmObject.class.isAssignableFrom(type) ? type.getName() : type.getSimpleName();
    }

    /** The value at a field or link path such as "project.id"; null past a null link. */
    static Object value(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            Field f = fields(object.getClass()).get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + object.getClass().getSimpleName());
            }
            object = get(f, object);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object, Map<Object, Object> copied) {
        if (object == null || copied.containsKey(object)) {
            return (E) copied.get(object);
        }
        RealmObject copy = newInstance(object.getClass());
        copied.put(object, copy);
        for (Field f : fields(object.getClass()).values()) {
            Object v = get(f, object);
            set(f, copy, v instanceof RealmObject ? copy(v, copied) : v instanceof Date ? new Date(((Date) v).getTime()) : v);
        }
        return (E) copy;
    }

    private static Object primaryKey(Object object) {
        for (Field f : fields(object.getClass()).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return get(f, object);
            }
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
    }

    private static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            return fields;
        });
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            return (RealmObject) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz + " needs a public no-argument constructor", e);
        }
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
