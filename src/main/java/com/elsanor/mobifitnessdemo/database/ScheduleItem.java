/*
 * Stores one class in a club timetable as an ORMLite row, linked to its trainer, club, workout,
 * room and an optional schedule change, with week and year fields and pre-entry dates. The id is
 * assigned from outside, not generated, and equality and hashing use only that id. The time
 * helpers form two families: the ...InCurrentTimeZone methods go through TimeUtils, while the
 * Real... methods treat the stored milliseconds as UTC wall-clock fields placed in the club's
 * zone. The ...AccountingForChange variants use the change's date or workout when one applies.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable
public class ScheduleItem {

    /**
     * Column names for queries; COLUMN_CLUB follows ORMLite's default name for a foreign column,
     * the field name plus "_id".
     */
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_WEEK = "week";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_CLUB = "club_id";
    public static final String COLUMN_USER_ITEM = "userItem";
    public static final String COLUMN_IS_PRE_ENTRY = "preEntry";

    /**
     * With id = true ORMLite does not generate the key, so setId must be called before the row is
     * created.
     */
    @DatabaseField(id = true, useGetSet = true)
    private long id;

    @DatabaseField(useGetSet = true)
    private long date;

    @DatabaseField(useGetSet = true)
    private String note;

    /**
     * foreignAutoRefresh makes ORMLite load each linked row whenever this item is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Trainer trainer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Club club;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Workout workout;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private Room room;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private ScheduleChange change;

    @DatabaseField(useGetSet = true)
    private int year;

    @DatabaseField(useGetSet = true)
    private int week;

    /**
     * Length of the class in minutes, read by getEndTime.
     */
    @DatabaseField
    private int duration;

    @DatabaseField(useGetSet = true)
    private long subscriptionId;

    @DatabaseField
    private boolean isNew;

    @DatabaseField
    private boolean commercial;

    @DatabaseField
    private boolean userItem;

    @DatabaseField
    private boolean preEntry;

    /**
     * Pre-entry bounds in milliseconds; an end value of 0 or less counts as no limit in
     * isPreEntryTimeLimited.
     */
    @DatabaseField
    private long preEntryStartDate;

    @DatabaseField
    private long preEntryEndDate;

    @DatabaseField
    private boolean notifyPreEntryStarted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public Workout getWorkout() {
        return workout;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * Converts minutes to milliseconds in long arithmetic: a 90-minute class ends 90 × 60 × 1000 =
     * 5,400,000 ms after its date.
     */
    private long getEndTime() {
        return getDate() + getDuration() * 60L * 1000L;
    }

    public ScheduleChange getChange() {
        return change;
    }

    public void setChange(ScheduleChange change) {
        this.change = change;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isUserItem() {
        return userItem;
    }

    public void setUserItem(boolean userItem) {
        this.userItem = userItem;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isCommercial() {
        return commercial;
    }

    public void setCommercial(boolean commercial) {
        this.commercial = commercial;
    }

    public boolean isPreEntry() {
        return preEntry;
    }

    public void setPreEntry(boolean preEntry) {
        this.preEntry = preEntry;
    }

    /**
     * Only a RESCHEDULED change moves the date; any other change type, or no change, keeps the
     * item's own date.
     */
    private long getDateAccountingForChange() {
        return getChange() != null && getChange().getType() == ScheduleChangeType.RESCHEDULED
                ? getChange().getDate() : getDate();
    }

    /**
     * Uses the change's workout title only for a REPLACED change that carries a workout; in every
     * other case the item's own workout is used, so that workout must then be set.
     */
    public String getWorkoutNameAccountingForChange() {
        return getChange() != null && getChange().getType() == ScheduleChangeType.REPLACED
                && getChange().getWorkout() != null
                ? getChange().getWorkout().getTitle() : getWorkout().getTitle();
    }

    public DateTime getDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(date);
    }

    public DateTime getEndTimeInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(getEndTime());
    }

    public DateTime getDateAccountingForChangeInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(getDateAccountingForChange());
    }

    public DateTime getRealDate() {
        return getRealTime(date);
    }

    public DateTime getRealDateAccountingForChange() {
        return getRealTime(getDateAccountingForChange());
    }

    public DateTime getRealEndTime() {
        return getRealTime(getEndTime());
    }

    /**
     * Needs club to be set. For example, milliseconds meaning 18:00 UTC with a club zone of UTC+2
     * give 18:00 local time, which is 16:00 UTC.
     */
    private DateTime getRealTime(long timeMillis) {
        return new DateTime(timeMillis, DateTimeZone.UTC).withZoneRetainFields(club.getDateTimeZone());
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPreEntryStartDate(long preEntryStartDate) {
        this.preEntryStartDate = preEntryStartDate;
    }

    public void setPreEntryEndDate(long preEntryEndDate) {
        this.preEntryEndDate = preEntryEndDate;
    }

    public DateTime getPreEntryStartDateInCurrentTimeZone() {
        return TimeUtils.getDateInCurrentTimeZone(preEntryStartDate);
    }

    public DateTime getPreEntryRealStartDate() {
        return getRealTime(preEntryStartDate);
    }

    public DateTime getPreEntryRealEndDate() {
        return getRealTime(preEntryEndDate);
    }

    public boolean shouldNotifyPreEntryStarted() {
        return notifyPreEntryStarted;
    }

    public void setNotifyPreEntryStarted(boolean notifyPreEntryStarted) {
        this.notifyPreEntryStarted = notifyPreEntryStarted;
    }

    public boolean isPreEntryTimeLimited() {
        return preEntryEndDate > 0;
    }

    /**
     * Two items are equal when they share an id, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleItem that = (ScheduleItem) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode.
        return (int) (id ^ (id >>> 32));
    }
}
