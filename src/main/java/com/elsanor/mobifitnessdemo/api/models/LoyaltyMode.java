/*
 * Loyalty modes, each tied to the integer used for it in API data. fromRestName finds a mode by
 * that integer.
 */
package com.elsanor.mobifitnessdemo.api.models;

public enum LoyaltyMode {
    SAVING(1),
    SAVING_AND_WITHDRAWAL(2);

    private final int restValue;

    LoyaltyMode(int restValue) {
        this.restValue = restValue;
    }

    public int getRestValue() {
        return restValue;
    }

    public static boolean isCorrectRestName(int restValue) {
        return fromRestName(restValue) != null;
    }

    /**
     * Scans values() in order; an unmatched number such as 3 yields null, which isCorrectRestName
     * reports as false.
     */
    public static LoyaltyMode fromRestName(int restValue) {
        for (LoyaltyMode mode : values()) {
            if (mode.getRestValue() == restValue) {
                return mode;
            }
        }
        return null;
    }
}
