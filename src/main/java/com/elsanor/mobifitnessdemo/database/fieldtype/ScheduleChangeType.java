/*
 * Pairs each kind of schedule change with its string form and converts both ways; unknown strings
 * resolve to null, and isCorrectRestName only reports whether that lookup succeeded.
 */
package com.elsanor.mobifitnessdemo.database.fieldtype;

import android.text.TextUtils;

public enum ScheduleChangeType {
    CANCELED("canceled"),
    REPLACED("replaced"),
    /**
     * The string uses a hyphen, so only "trainer-changed" maps here; "trainer_changed" resolves to
     * null.
     */
    TRAINER_CHANGED("trainer-changed"),
    RESCHEDULED("rescheduled");

    private final String restName;

    ScheduleChangeType(String restName) {
        this.restName = restName;
    }

    public String getRestName() {
        return restName;
    }

    public static boolean isCorrectRestName(String s) {
        return fromRestName(s) != null;
    }

    public static ScheduleChangeType fromRestName(String s) {
        for (ScheduleChangeType type : values()) {
            if (TextUtils.equals(type.getRestName(), s)) {
                return type;
            }
        }
        return null;
    }
}
