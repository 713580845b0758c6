/*
 * Notification modes, each tied to the integer used for it in API data. fromRestName finds a mode
 * by that integer.
 */
package com.elsanor.mobifitnessdemo.api.models;

public enum NotificationType {
    NONE(0),
    USER_SCHEDULE(1);

    private final int restValue;

    NotificationType(int restValue) {
        this.restValue = restValue;
    }

    public int getRestValue() {
        return restValue;
    }

    public static boolean isCorrectRestName(int restValue) {
        return fromRestName(restValue) != null;
    }

    /**
     * Scans values() in order; an unmatched number such as 2 yields null, which isCorrectRestName
     * reports as false.
     */
    public static NotificationType fromRestName(int restValue) {
        for (NotificationType notType : values()) {
            if (notType.getRestValue() == restValue) {
                return notType;
            }
        }
        return null;
    }
}
