package com.elsanor.mobifitnessdemo.api.services;

/**
 * Counts app usage towards the "loyalty" points; the counter restarts after those points are
 * given.
 */
public class RegularAppUsageService {
    private static RegularAppUsageService sInstance;

    private int mUsageCount;

    public static synchronized RegularAppUsageService getInstance() {
        if (sInstance == null) {
            sInstance = new RegularAppUsageService();
        }
        return sInstance;
    }

    public synchronized void resetCounter() {
        mUsageCount = 0;
    }
}
