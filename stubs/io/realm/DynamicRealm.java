// Stands in for Realm's io.realm.DynamicRealm (Realm's native core can't run on the JVM): during a
// migration it gives the RealmMigration the schema and raw rows read from the older file.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
