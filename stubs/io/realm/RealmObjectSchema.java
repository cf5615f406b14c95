// Stands in for Realm's io.realm.RealmObjectSchema (Realm's native core can't run on the JVM): one
// class of the file, its fully qualified Java name, field types by name (a link's type is the
// target's class name) and raw rows (a link holds the target's primary key, a date its millis).
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    String name;
    Map<String, String> fields = new LinkedHashMap<>();
    List<Map<String, Object>> rows = new ArrayList<>();

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(String name) {
        this.name = name;
    }

    /** Existing rows get the Java default of the new field: 0, false or null. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Object initial = !fieldType.isPrimitive() ? null : fieldType == boolean.class ? (Object) false : (Object) 0;
        return add(fieldName, RealmStore.typeName(fieldType), initial);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, objectSchema.name, null);
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) {
            function.apply(new DynamicRealmObject(row));
        }
        return this;
    }

    private RealmObjectSchema add(String fieldName, String type, Object initial) {
        // A field name that is already present is redefined and its values are reset, where Realm
        // throws.
        fields.put(fieldName, type);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, initial);
        }
        return this;
    }
}
