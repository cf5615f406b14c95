package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Category stored by Realm. Projects link to their category; order sorts the category list.
 */
public class CategoryRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    @Required
    private String categoryName;
    private int categoryColor;
    private int categoryColorLite;
    private int order;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public CategoryRealmObject(){}

    public CategoryRealmObject(String id, String categoryName, int categoryColor, int categoryColorLite, int order){
        this.id = id;
        this.categoryName = categoryName;
        this.categoryColor = categoryColor;
        this.categoryColorLite = categoryColorLite;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryColor() {
        return categoryColor;
    }

    public int getCategoryColorLite() {
        return categoryColorLite;
    }

    public int getOrder() {
        return order;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryColor(int categoryColor) {
        this.categoryColor = categoryColor;
    }

    public void setCategoryColorLite(int categoryColorLite) {
        this.categoryColorLite = categoryColorLite;
    }
}
