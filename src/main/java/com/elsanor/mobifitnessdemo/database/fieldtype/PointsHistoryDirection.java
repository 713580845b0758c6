/*
 * Maps points-history direction strings to enum constants and back; each constant holds its
 * string, and lookups compare against it by exact, case-sensitive match.
 */
package com.elsanor.mobifitnessdemo.database.fieldtype;

import android.text.TextUtils;

public enum PointsHistoryDirection {
    IN("in"),
    OUT("out");

    private final String restName;

    PointsHistoryDirection(String restName) {
        this.restName = restName;
    }

    public String getRestName() {
        return restName;
    }

    public static boolean isCorrectRestName(String s) {
        return fromRestName(s) != null;
    }

    /**
     * Scans values() in order and returns null for null or unknown input, which is exactly what
     * isCorrectRestName tests.
     */
    public static PointsHistoryDirection fromRestName(String s) {
        for (PointsHistoryDirection direction : values()) {
            if (TextUtils.equals(direction.getRestName(), s)) {
                return direction;
            }
        }
        return null;
    }
}
