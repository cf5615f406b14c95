// Stands in for Realm's io.realm.FieldAttribute (Realm's native core can't run on the JVM). The
// stand-in's file keeps no indexes or constraints, so the attributes are accepted and not stored.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY, REQUIRED
}
