/*
 * Translates the three points-type strings to constants and back: getRestName gives the string,
 * and fromRestName does the reverse, returning null where no constant matches.
 */
package com.elsanor.mobifitnessdemo.database.fieldtype;

import android.text.TextUtils;

public enum PointsType {
    REWARD("reward"),
    ACHIEVEMENT("achievement"),
    SOCIAL("social");

    private final String restName;

    PointsType(String restName) {
        this.restName = restName;
    }

    public String getRestName() {
        return restName;
    }

    public static boolean isCorrectRestName(String s) {
        return fromRestName(s) != null;
    }

    /**
     * Matching is exact and case-sensitive, so "Reward" yields null, not REWARD.
     */
    public static PointsType fromRestName(String s) {
        for (PointsType type : values()) {
            if (TextUtils.equals(type.getRestName(), s)) {
                return type;
            }
        }
        return null;
    }
}
