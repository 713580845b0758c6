/*
 * Date and time helpers that mix three APIs: android Time for RFC 3339 server dates,
 * java.util.Calendar for day boundaries in the device zone, and Joda DateTime for schedule times.
 * The parsing helpers return 0 or the epoch instead of throwing on null or malformed input. The
 * comparison and event-formatting helpers assert that their arguments are non-null.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.text.format.Time;
import android.util.TimeFormatException;

import java.util.Calendar;
import java.util.List;

import junit.framework.Assert;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class TimeUtils {

    public static long serverDateToUtc(String serverDate) {
        long milliseconds = 0;
        if (serverDate != null) {
            try {
                milliseconds = rfc3339ToUtc(serverDate);
            } catch (TimeFormatException e) {
                // Result stays 0
            }
        }
        return milliseconds;
    }

    public static long getTimeZoneOffset(String time) {
        long timeZoneOffset = 0L;
        // The offset starts at index 19, right after the seconds of a yyyy-MM-ddTHH:mm:ss value. A
        // suffix of -03:30 parses as -3 hours and -30 minutes, giving -12600000 ms. A Z suffix, a
        // bare 19-character string, or fractional seconds such as .000+03:00 do not yield two
        // numeric parts, so the result is 0.
        final int timeZoneStartIndex = 19;
        if (time.length() >= timeZoneStartIndex) {
            String timeZoneString = time.substring(timeZoneStartIndex);
            if (!timeZoneString.isEmpty()) {
                String arr[] = timeZoneString.split(":");
                if (arr.length == 2) {
                    try {
                        int hours = Integer.parseInt(arr[0]);
                        int minutes = Integer.parseInt(arr[1]);
                        // Minutes carry the sign of the whole offset
                        if (timeZoneString.startsWith("-")) {
                            minutes = -minutes;
                        }
                        timeZoneOffset = hours * 60 * 60 * 1000L + minutes * 60 * 1000L;
                    } catch (NumberFormatException e) {
                        // Returns default offset
                    }
                }
            }
        }
        return timeZoneOffset;
    }

    public static DateTime parseScheduleTime(String dateStr) {
        DateTime dateTime;
        if (dateStr == null) {
            dateTime = new DateTime(0);
        } else {
            try {
                // The offset in the text is matched but dropped by parseLocalDateTime, and the
                // wall-clock fields are then labeled UTC. So a 10:00 time with any offset becomes
                // 10:00 UTC.
                dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                        .parseLocalDateTime(dateStr)
                        .toDateTime(DateTimeZone.UTC);
            } catch (Exception e) {
                e.printStackTrace();
                // Null or unparsable input falls back to the epoch rather than to null.
                dateTime = new DateTime(0);
            }
        }
        return dateTime;
    }

    private static long rfc3339ToUtc(String rfc3339String) throws TimeFormatException {
        Assert.assertNotNull(rfc3339String);
        Time time = new Time();
        time.parse3339(rfc3339String);
        return time.toMillis(false);
    }

    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static boolean isSameDay(DateTime date1, DateTime date2) {
        Assert.assertNotNull(date1);
        Assert.assertNotNull(date2);

        // Compares the calendar fields in each DateTime's own zone, so two values for the same
        // instant in different zones can fall on different days.
        return (date1.getYear() == date2.getYear()
                && date1.getMonthOfYear() == date2.getMonthOfYear()
                && date1.getDayOfMonth() == date2.getDayOfMonth());
    }

    public static String formatScheduleTime(DateTime dateTime) {
        return dateTime.toString("HH:mm");
    }

    public static String formatEvent(String eventType, List<Long> gTimes, long millis) {
        Assert.assertNotNull(gTimes);
        Assert.assertFalse(gTimes.isEmpty());

        String event;
        for (long gTime : gTimes) {
            // Expects thresholds in ascending order, where the first one above millis names the
            // bucket. With thresholds 100, 1000 and 5000, a millis of 1500 gives "less than 5s"
            // and a millis of 6000 gives "more than 5s".
            if (gTime > millis) {
                event = eventType + " less than " + formatTimeForEvent(gTime);
                return event;
            }
        }
        event = eventType + " more than " + formatTimeForEvent(gTimes.get(gTimes.size() - 1));
        return event;
    }

    private static String formatTimeForEvent(long millis) {
        final int millisInS = 1000;
        // Seconds come from integer division, so 1999 gives "1s". Values below 1000 print as
        // milliseconds, e.g. "999ms".
        return (millis >= millisInS) ? millis / millisInS + "s" : millis + "ms";
    }

    public static DateTime getDateWithoutSeconds(DateTime dateTime) {
        return dateTime.withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /**
     * Returns midnight in the device's default zone, because Calendar.getInstance uses that zone.
     */
    public static long getDayStart(long millis) {
        Calendar calendar = getCalendar(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    //DateTime methods

    public static DateTime getDayStart(DateTime date) {
        // Returns midnight in the DateTime's own zone; getDayStartInCurrentTimeZone first moves
        // the value to the device zone.
        return date.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public static DateTime getDayStartInCurrentTimeZone(DateTime date) {
        return getDayStart(date.withZone(DateTimeZone.getDefault()));
    }

    public static DateTime getDateInCurrentTimeZone(long millis) {
        // Keeps the UTC wall-clock fields but relabels them as the device zone, which moves the
        // instant. In a UTC+3 zone, 10:00 UTC becomes 10:00 local time, which is three hours
        // earlier.
        return new DateTime(millis, DateTimeZone.UTC).withZoneRetainFields(DateTimeZone.getDefault());
    }

    public static DateTime getDateInUtc(long millis) {
        return new DateTime(millis, DateTimeZone.UTC);
    }

    public static long getTodayStart() {
        return getDayStart(System.currentTimeMillis());
    }

}
