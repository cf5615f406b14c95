package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Task stored by Realm. type 0 is a folder, 1 a checkbox, 2 a progress task (0-100) and 3 a
 * counter of valueMax. The parent link lets tasks form a tree within one project.
 */
public class TaskRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    @Required
    private String taskName;
    private ProjectRealmObject project;
    private TaskRealmObject parent;
    private int type;
    private int valueMax;
    private int value;
    private int weight;
    private float progress;
    private String notes;
    private int order;
    private Date projectedStartDate;
    private Date projectedEndDate;

    /**
     * Realm needs a public no-argument constructor to create instances. Weight keeps the int
     * default of 0 here until it is set.
     */
    public TaskRealmObject(){}

    public TaskRealmObject(String id, String taskName, ProjectRealmObject project, TaskRealmObject parent, int type, int valueMax, int weight, String notes, int order, Date projectedStartDate, Date projectedEndDate){
        this.id = id;
        this.taskName = taskName;
        this.project = project;
        this.parent = parent;
        this.type = type;
        this.valueMax = valueMax;
        // A zero or negative weight is stored as 1, so no task can drop to a zero share of its
        // parent.
        this.weight = weight > 0? weight : 1;
        this.notes = notes;
        this.order = order;
        this.projectedStartDate = projectedStartDate;
        this.projectedEndDate = projectedEndDate;
    }

    public String getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    public ProjectRealmObject getProject() {
        return project;
    }

    public TaskRealmObject getParent() {
        return parent;
    }

    public int getType() {
        return type;
    }

    public int getValueMax() {
        return valueMax;
    }

    public int getValue() {
        return value;
    }

    public int getWeight() {
        // A stored 0, as left by the no-argument constructor, still reads as 1, so callers never
        // see a zero weight.
        if(weight == 0){
            return 1;
        }else{
            return weight;
        }
    }

    public float getProgress() {
        return progress;
    }

    public String getNotes() {
        return notes;
    }

    public int getOrder() {
        return order;
    }

    public Date getProjectedStartDate() {
        return projectedStartDate;
    }

    public Date getProjectedEndDate() {
        return projectedEndDate;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setParent(TaskRealmObject parent) {
        this.parent = parent;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValueMax(int valueMax) {
        this.valueMax = valueMax;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setWeight(int weight) {
        this.weight = weight > 0? weight : 1;
    }

    /**
     * Stores the progress in percent, kept within 0-100, so a counter past its maximum still reads
     * as exactly complete (100) and is no longer counted as an open task.
     */
    public void setProgressWithCompletion(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setProjectedStartDate(Date projectedStartDate) {
        this.projectedStartDate = projectedStartDate;
    }

    public void setProjectedEndDate(Date projectedEndDate) {
        this.projectedEndDate = projectedEndDate;
    }
}
