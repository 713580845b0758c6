package com.elsanor.mobifitnessdemo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of workout rooms; the id comes from the server.
 */
@DatabaseTable
public class Room {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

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
}
