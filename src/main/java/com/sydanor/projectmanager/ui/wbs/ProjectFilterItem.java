/*
 * Immutable value holder: the constructor sets the fields and only getters read them, so one item
 * can be shared between lists freely.
 */
package com.sydanor.projectmanager.ui.wbs;

/**
 * One entry of the all-tasks project filter: a project's id, name and category colour.
 */
public class ProjectFilterItem {

    private String id;
    private String name;
    private int color;

    public ProjectFilterItem(String id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
