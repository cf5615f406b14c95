/*
 * Defines a stored template task, a node in a template's task tree. Each task has a primary-key
 * id, a required name, a link to its template and an optional link to a parent template task.
 * Type, order, valueMax and weight are plain ints. Weight is kept at 1 or more in three places:
 * the constructor and setWeight clamp values below 1, and getWeight reports a stored 0 as 1. No
 * setter exists for id, so the id given at construction stays the key.
 */
package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class TemplateTaskRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    @Required
    private String taskName;
    private TemplateRealmObject template;
    /**
     * Self-reference to another template task, which is what lets template tasks nest into a tree
     * under one template.
     */
    private TemplateTaskRealmObject parent;
    private int weight;
    private int type;
    private int order;
    private int valueMax;

    /**
     * Realm needs a public no-argument constructor; objects made this way keep Java defaults, so
     * weight is 0 until set, which getWeight covers.
     */
    public TemplateTaskRealmObject(){}

    public TemplateTaskRealmObject(String id, String taskName, TemplateRealmObject template, TemplateTaskRealmObject parent, int type, int valueMax, int weight, int order){
        this.id = id;
        this.taskName = taskName;
        this.template = template;
        this.parent = parent;
        this.type = type;
        this.valueMax = valueMax;
        // Weights below 1 are clamped to 1: 0 or -3 become 1, while 5 stays 5.
        this.weight = weight > 0? weight : 1;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public TemplateTaskRealmObject getParent() {
        return parent;
    }

    public String getTaskName() {
        return taskName;
    }

    public TemplateRealmObject getTemplate() {
        return template;
    }

    public int getType() {
        return type;
    }

    public int getValueMax() {
        return valueMax;
    }

    public int getWeight() {
        // A stored 0, the default after the no-argument constructor, reads as 1, matching the
        // clamp in the constructor and setWeight.
        if(weight == 0){
            return 1;
        }else{
            return weight;
        }
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParent(TemplateTaskRealmObject parent) {
        this.parent = parent;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTemplate(TemplateRealmObject template) {
        this.template = template;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValueMax(int valueMax) {
        this.valueMax = valueMax;
    }

    public void setWeight(int weight) {
        // Same clamp as the constructor, so a weight set here is never below 1.
        this.weight = weight > 0? weight : 1;
    }
}
