package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Template stored by Realm. Its task tree is held by the TemplateTaskRealmObjects linking to it.
 */
public class TemplateRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    @Required
    private String name;
    private String description;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public TemplateRealmObject(){}

    public TemplateRealmObject(String id, String name, String description){
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
