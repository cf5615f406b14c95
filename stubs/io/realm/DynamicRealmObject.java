// Stands in for Realm's io.realm.DynamicRealmObject (Realm's native core can't run on the JVM): one
// raw row of a file being migrated, its values by field name.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    /**
     * Stores any value under any name, where Realm rejects an unknown field or a wrong type.
     */
    public void set(String fieldName, Object value) {
        row.put(fieldName, value);
    }
}
