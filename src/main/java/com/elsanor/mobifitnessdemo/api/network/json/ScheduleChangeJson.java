/*
 * JSON model of a schedule change with its trainer, workout and group. Its times stay server
 * strings that TimeUtils.parseScheduleTime converts to milliseconds on each call. The raw type
 * string is checked and mapped through ScheduleChangeType.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class ScheduleChangeJson {
    public long id;
    public String title;
    public String note;
    private String type;
    private String datetime;
    private String publishDatetime;
    public TrainerJson trainer;
    @SerializedName("activity")
    public WorkoutJson workout;
    public GroupJson group;

    public long getDate() {
        return TimeUtils.parseScheduleTime(datetime).getMillis();
    }

    public long getPublishDate() {
        return TimeUtils.parseScheduleTime(publishDatetime).getMillis();
    }

    /**
     * Lets a caller skip entries whose type string ScheduleChangeType does not recognise before
     * calling getType.
     */
    public boolean isValid() {
        return ScheduleChangeType.isCorrectRestName(type);
    }

    public ScheduleChangeType getType() {
        return ScheduleChangeType.fromRestName(type);
    }
}
