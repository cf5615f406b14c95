// Stands in for Realm's io.realm.RealmConfiguration (Realm's native core can't run on the JVM): the
// database file in the app's files directory, its schema version and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(File file, long schemaVersion, RealmMigration migration) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            if (Realm.filesDir == null) {
                throw new IllegalStateException("Call Realm.init(Context) first.");
            }
            return new RealmConfiguration(new File(Realm.filesDir, name), schemaVersion, migration);
        }
    }
}
