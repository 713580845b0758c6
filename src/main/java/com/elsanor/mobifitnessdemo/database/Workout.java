/*
 * Holds one workout kind for ORMLite: server id as the primary key, text fields, a minute
 * duration, an int colour and a link to its Group. Accessors only copy values.
 */
package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of workout kinds; the id comes from the server. duration is in minutes.
 */
@DatabaseTable
public class Workout {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String type;

    @DatabaseField
    private String description;

    @DatabaseField
    private int duration;

    @DatabaseField
    private int color;

    /**
     * A foreign column. ORMLite stores only the group's id here, and foreignAutoRefresh makes it
     * query the full Group row each time a Workout is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Group group;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
