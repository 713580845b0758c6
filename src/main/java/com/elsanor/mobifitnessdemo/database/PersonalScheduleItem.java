/*
 * Stores one personal training session as an ORMLite row: a date in milliseconds, a trainer name
 * as plain text, and an optional Club that is loaded along with the row.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable
public class PersonalScheduleItem {

    public static final String COLUMN_DATE = "date";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(useGetSet = true)
    private long date;

    @DatabaseField(useGetSet = true)
    private String trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Club club;

    /**
     * No-argument constructor that ORMLite uses when it builds objects from query results.
     */
    public PersonalScheduleItem() {
    }

    public PersonalScheduleItem(long date, String trainer, Club club) {
        this.date = date;
        this.trainer = trainer;
        this.club = club;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }

    /**
     * Reads the stored milliseconds as UTC wall-clock fields and moves them unchanged into the
     * club's zone, so a value meaning 10:00 UTC becomes 10:00 in a club at UTC+3, which is 07:00
     * UTC. Without a club it falls back to the TimeUtils conversion.
     */
    public DateTime getRealDate() {
        return club != null
                ? new DateTime(date, DateTimeZone.UTC).withZoneRetainFields(club.getDateTimeZone())
                : getDateInCurrentTimeZone();
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

}
