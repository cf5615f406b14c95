/*
 * Describes one node of a task tree for JSON through Gson. Each field is written under the key
 * given in SerializedName, and the Expose marks keep all four fields when Gson is set to require
 * them.
 */
package com.sydanor.projectmanager.ui.wbs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskNode {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("parent")
    @Expose
    private String parent;

    @SerializedName("progress")
    @Expose
    private float progress;

    @SerializedName("children")
    @Expose
    private List<TaskNode> children = null;

    /**
     * Every node built here starts with an empty, mutable children list. getChildren returns that
     * same list, so children are added through it.
     */
    public TaskNode(String name, String parent, float progress){
        this.name = name;
        this.parent = parent;
        this.progress = progress;
        this.children = new ArrayList<>();
    }

    public List<TaskNode> getChildren(){
        return this.children;
    }

}
