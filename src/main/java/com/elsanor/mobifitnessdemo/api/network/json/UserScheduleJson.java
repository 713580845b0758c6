/*
 * JSON model of a schedule over a date range grouped per club, with each group pairing a club with
 * its items. The range bounds are parsed by TimeUtils.parseScheduleTime on each call.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;

public class UserScheduleJson {
    public ArrayList<ClubScheduleJson> schedules;
    private String dateSince;
    private String dateTo;

    public long getDateSince() {
        return TimeUtils.parseScheduleTime(dateSince).getMillis();
    }

    public long getDateTo() {
        return TimeUtils.parseScheduleTime(dateTo).getMillis();
    }

    public static class ClubScheduleJson {
        public ClubJson club;
        public ArrayList<ScheduleItemJson> schedule;
    }
}
