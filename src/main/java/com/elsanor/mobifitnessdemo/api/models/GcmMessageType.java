/*
 * Maps a push's "type" string to one of four constants; the lookup needs the exact, case-sensitive
 * string.
 */
package com.elsanor.mobifitnessdemo.api.models;

import android.text.TextUtils;

/**
 * Kind of a GCM push, sent in its "type" field.
 */
public enum GcmMessageType {
    MESSAGE("message"),
    SCHEDULE("schedule"),
    NEWS("news"),
    LOYALTY("loyalty");

    private final String restName;

    GcmMessageType(String restName) {
        this.restName = restName;
    }

    public String getRestName() {
        return restName;
    }

    /**
     * Returns null for an unknown or null s, since no constant's name is null.
     */
    public static GcmMessageType fromRestName(String s) {
        for (GcmMessageType type : values()) {
            if (TextUtils.equals(type.getRestName(), s)) {
                return type;
            }
        }
        return null;
    }
}
