/*
 * JSON model of one schedule slot with its workout, trainer, room, group and an optional change.
 * The slot time and the beginDate/endDate pair stay server strings. TimeUtils.parseScheduleTime
 * converts them to milliseconds each time a getter runs.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class ScheduleItemJson {
    public long id;
    public String title;
    public String note;
    @SerializedName("length")
    public int duration;
    /**
     * "new" is a Java keyword, so the key is mapped to isNew.
     */
    @SerializedName("new")
    public boolean isNew;
    public boolean commercial;
    public long subscriptionId;
    public boolean preEntry;
    public long clubId;
    @SerializedName("activity")
    public WorkoutJson workout;
    public ScheduleChangeJson change;
    public TrainerJson trainer;
    public RoomJson room;
    public GroupJson group;
    private String datetime;
    @SerializedName("beginDate")
    private String preEntryStartDate;
    @SerializedName("endDate")
    private String preEntryEndDate;

    public long getDate() {
        return TimeUtils.parseScheduleTime(datetime).getMillis();
    }

    public long getPreEntryStartDate() {
        return TimeUtils.parseScheduleTime(preEntryStartDate).getMillis();
    }

    public long getPreEntryEndDate() {
        return TimeUtils.parseScheduleTime(preEntryEndDate).getMillis();
    }
}
