package com.elsanor.mobifitnessdemo.fragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * An ISO week: the week-based year and the week number in it. For example, 2016-01-01 is in week
 * 53 of 2015. Usable as a map key.
 */
public class WeekYear {

    public final int year;
    public final int week;

    public WeekYear(int year, int week) {
        this.year = year;
        this.week = week;
    }

    public static WeekYear getInstance(DateTime date) {
        return new WeekYear(date.getWeekyear(), date.getWeekOfWeekyear());
    }

    /**
     * Monday 00:00 of this week in the default time zone, in millis.
     */
    public long getStartOfWeek() {
        return new DateTime().withWeekyear(year).withWeekOfWeekyear(week)
                .withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay().getMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeekYear)) {
            return false;
        }
        WeekYear other = (WeekYear) o;
        return year == other.year && week == other.week;
    }

    @Override
    public int hashCode() {
        return year * 100 + week;
    }

    @Override
    public String toString() {
        return year + "-W" + week;
    }
}
