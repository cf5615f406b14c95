/*
 * Upgrades a stored Realm database schema one version at a time, from the version it was written
 * with up to the current one. Each version block checks oldVersion and then increments it, so a
 * single call runs every later block in order. For example, a database at version 1 runs the
 * blocks for 1, 2 and 3. Changes go through the dynamic schema by class and field name strings, so
 * those strings must match the model classes exactly.
 */
package com.sydanor.projectmanager.database;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class ProjectRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Migrate to version 1: Add new column projectedStartDate and projectedEndDate
        if (oldVersion == 0) {
            schema.get("TaskRealmObject")
                    .addField("projectedStartDate", Date.class)
                    .addField("projectedEndDate", Date.class);
            // Bumping the local copy lets the next block run in this same call rather than needing
            // a second migration pass.
            oldVersion++;
        }

        if (oldVersion == 1) {
            // TemplateRealmObject is created first because the template link below looks it up by
            // name, and that lookup needs the class to already exist.
            schema.create("TemplateRealmObject")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class, FieldAttribute.REQUIRED)
                    .addField("description", String.class);

            schema.create("TemplateTaskRealmObject")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("taskName", String.class, FieldAttribute.REQUIRED)
                    .addRealmObjectField("template", schema.get("TemplateRealmObject"))
                    .addRealmObjectField("parent", schema.get("TemplateTaskRealmObject"))
                    .addField("type", int.class)
                    .addField("order", int.class);
            oldVersion++;
        }

        if (oldVersion == 2) {
            schema.get("TaskRealmObject")
                    .addField("value", int.class)
                    .addField("valueMax", int.class);

            schema.get("TemplateTaskRealmObject")
                    .addField("valueMax", int.class);

            schema.create("TaskLogRealmObject")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addRealmObjectField("project", schema.get("ProjectRealmObject"))
                    .addRealmObjectField("task", schema.get("TaskRealmObject"))
                    .addField("action", int.class)
                    .addField("taskProgress", float.class)
                    .addField("projectProgress", float.class)
                    .addField("created", Date.class);
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.get("TaskRealmObject")
                    .addField("weight", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("weight", 1);
                        }
                    });

            schema.get("TemplateTaskRealmObject")
                    .addField("weight", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("weight", 1);
                        }
                    });
        }

    }
}
