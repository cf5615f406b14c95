// Stands in for Realm's io.realm.RealmSchema (Realm's native core can't run on the JVM). It is also
// the content of the stand-in's database file (JSON): the schema version and, per class, its
// schema and rows (see RealmObjectSchema).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmSchema {
    long schemaVersion;
    List<RealmObjectSchema> classes = new ArrayList<>();

    /** The class of that simple name (as Realm names classes), or null. */
    public RealmObjectSchema get(String className) {
        for (RealmObjectSchema c : classes) {
            if (c.name.substring(c.name.lastIndexOf('.') + 1).equals(className)) {
                return c;
            }
        }
        return null;
    }

    /** A new class maps to the Java class of that simple name in the package of the others. */
    public RealmObjectSchema create(String className) {
        String first = classes.get(0).name;
        RealmObjectSchema c = new RealmObjectSchema(first.substring(0, first.lastIndexOf('.') + 1) + className);
        // The name is not checked, so a class of an existing name is added again, where Realm
        // throws.
        classes.add(c);
        return c;
    }
}
