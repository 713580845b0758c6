/*
 * ORMLite entity for one points operation. The id and direction are write-only here, while date,
 * credits and comment have getters.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.PointsHistoryDirection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table of points operations; the id comes from the server. date is UTC millis.
 */
@DatabaseTable
public class PointsHistory {

    /**
     * Server id, so saving the same operation again targets the same row.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private long date;

    /**
     * Stored as the enum constant's name. It may be null, because
     * PointsHistoryDirection.fromRestName returns null for an unknown server direction.
     */
    @DatabaseField
    private PointsHistoryDirection direction;

    @DatabaseField
    private int credits;

    @DatabaseField
    private String comment;

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDirection(PointsHistoryDirection direction) {
        this.direction = direction;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
