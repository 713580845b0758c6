/*
 * Mutable bean with two integer counters, credits and totalCredits, each behind a plain getter and
 * setter; both start at zero.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class Balance {
    private int credits;

    private int totalCredits;

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }
}
