/*
 * JSON model of schedule items over a date range. The range bounds are parsed to milliseconds by
 * TimeUtils.parseScheduleTime on each getter call.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;

public class ScheduleJson {
    public ArrayList<ScheduleItemJson> schedule;
    private String dateSince;
    private String dateTo;

    public long getDateSince() {
        return TimeUtils.parseScheduleTime(dateSince).getMillis();
    }

    public long getDateTo() {
        return TimeUtils.parseScheduleTime(dateTo).getMillis();
    }
}
