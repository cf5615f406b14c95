package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Project stored by Realm. categoryOrder sorts the projects of a category, activeOrder the active
 * projects on the dashboard. projectProgress is the weighted progress of the top-level tasks.
 */
public class ProjectRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    @Required
    private String projectName;
    private String projectDescription;
    private CategoryRealmObject category;
    private boolean active;
    private int categoryOrder;
    private int activeOrder;
    private Date startDate;
    private Date endDate;
    private float projectProgress;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public ProjectRealmObject(){}

    public ProjectRealmObject(String id, String projectName, String projectDescription, CategoryRealmObject category, boolean active, int categoryOrder, int activeOrder, Date startDate, Date endDate){
        this.id = id;
        this.projectName = projectName;
        this.projectDescription = projectDescription;
        this.category = category;
        this.active = active;
        this.categoryOrder = categoryOrder;
        this.activeOrder = activeOrder;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public CategoryRealmObject getCategory() {
        return category;
    }

    public boolean isActive() {
        return active;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public int getActiveOrder() {
        return activeOrder;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public float getProjectProgress() {
        return projectProgress;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public void setCategory(CategoryRealmObject category) {
        this.category = category;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveOrder(int activeOrder) {
        this.activeOrder = activeOrder;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setProjectProgress(float projectProgress) {
        this.projectProgress = projectProgress;
    }
}
