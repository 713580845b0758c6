/*
 * ORMLite entity for one schedule change: type, title, note, two dates, and the trainer and
 * workout it concerns. Those two are stored as foreign ids and loaded in full with each query.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

/**
 * ORMLite table of changes to schedule items; the id comes from the server. Dates are wall
 * clock stored as UTC millis, like ScheduleItem.date.
 */
@DatabaseTable
public class ScheduleChange {

    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private ScheduleChangeType type;

    @DatabaseField
    private String title;

    /**
     * Read it through getDateInCurrentTimeZone, not as a UTC instant.
     */
    @DatabaseField
    private long date;

    @DatabaseField
    private String note;

    /**
     * Write-only in this class.
     */
    @DatabaseField
    private long publishDate;

    /**
     * Only the trainer's id is stored in this table. foreignAutoRefresh fetches the full trainer
     * row on every query, which costs one extra query per loaded change.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Trainer trainer;

    /**
     * Same as trainer: the workout row is fetched with each query. Setting a workout does not save
     * the workout itself.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Workout workout;

    public void setId(long id) {
        this.id = id;
    }

    public ScheduleChangeType getType() {
        return type;
    }

    public void setType(ScheduleChangeType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Converted through TimeUtils on each call, which returns a new DateTime.
     */
    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public Workout getWorkout() {
        return workout;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }
}
