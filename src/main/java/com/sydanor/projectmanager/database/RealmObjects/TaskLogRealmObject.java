package com.sydanor.projectmanager.database.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * One entry of a project's task log. action is 0 for a created task, 1 for a changed one and 2 for
 * a delete (whose task is null). projectProgress is the project's progress after the change.
 */
public class TaskLogRealmObject extends RealmObject {
    @PrimaryKey
    private String id;
    private ProjectRealmObject project;
    private TaskRealmObject task;
    private int action;
    private float taskProgress;
    private float projectProgress;
    private Date created;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public TaskLogRealmObject(){}

    public TaskLogRealmObject(String id, ProjectRealmObject project, TaskRealmObject task, int action, float taskProgress, Date created){
        this.id = id;
        this.project = project;
        this.task = task;
        this.action = action;
        this.taskProgress = taskProgress;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public ProjectRealmObject getProject() {
        return project;
    }

    public TaskRealmObject getTask() {
        return task;
    }

    public int getAction() {
        return action;
    }

    public float getTaskProgress() {
        return taskProgress;
    }

    public float getProjectProgress() {
        return projectProgress;
    }

    public Date getCreated() {
        return created;
    }

    public long getCreatedMillis() {
        return created.getTime();
    }

    public void setProjectProgress(float projectProgress) {
        this.projectProgress = projectProgress;
    }
}
