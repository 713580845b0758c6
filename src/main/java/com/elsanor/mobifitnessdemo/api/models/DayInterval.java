/*
 * Inclusive range of minutes within a day, built from an "HH:mm:ss-HH:mm:ss" string.
 * Epoch-millisecond timestamps are tested against it by their hour and minute in the default time
 * zone.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

public class DayInterval {
    private final int startMinuteOfDay;
    private final int endMinuteOfDay;

    public DayInterval(int startMinuteOfDay, int endMinuteOfDay) {
        this.startMinuteOfDay = startMinuteOfDay;
        this.endMinuteOfDay = endMinuteOfDay;
    }

    /**
     * Seconds are dropped, so both bounds are whole minutes and inclusive; a range whose start is
     * greater than its end matches no time.
     */
    public boolean contains(long time) {
        int mod = getMinuteOfDay(time);
        return startMinuteOfDay <= mod && mod <= endMinuteOfDay;
    }

    private static int getMinuteOfDay(long time) {
        DateTime dateTime = new DateTime(time);
        return dateTime.getHourOfDay() * 60
                + dateTime.getMinuteOfHour();
    }

    /**
     * A string without exactly one dash, or with a part the formatter cannot read, yields (0,0),
     * which matches only 00:00. For example, "09:00:00-12:30:00" gives 540 to 750 when both clocks
     * share a zone.
     */
    public static DayInterval parseString(String string) {
        String[] values = string.split("-");
        if (values.length != 2) {
            return new DayInterval(0, 0);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        long startTimeMillis;
        long endTimeMillis;
        try {
            startTimeMillis = formatter.parse(values[0]).getTime();
            endTimeMillis = formatter.parse(values[1]).getTime();
        } catch (ParseException e) {
            LogHelper.printStackTrace(e);
            return new DayInterval(0, 0);
        }

        int start = getMinuteOfDay(startTimeMillis);
        int end = getMinuteOfDay(endTimeMillis);
        return new DayInterval(start, end);
    }


}
