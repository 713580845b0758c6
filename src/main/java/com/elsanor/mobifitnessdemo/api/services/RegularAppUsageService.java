package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

/**
 * Counts app usage towards the "loyalty" points: the days on which the app is started. The counter
 * restarts after those points are given.
 */
public class RegularAppUsageService {
    /**
     * Days of use that earn the points.
     */
    private static final int DAYS_FOR_POINTS = 3;

    private static RegularAppUsageService sInstance;

    public static synchronized RegularAppUsageService getInstance() {
        if (sInstance == null) {
            sInstance = new RegularAppUsageService();
        }
        return sInstance;
    }

    /**
     * Called on each start of the app; a day counts once.
     */
    public synchronized void onAppStarted() {
        long today = TimeUtils.getTodayStart();
        if (Prefs.getLong(R.string.pref_app_usage_last_day) != today) {
            Prefs.putLong(R.string.pref_app_usage_last_day, today);
            Prefs.putInt(R.string.pref_app_usage_days, Prefs.getInt(R.string.pref_app_usage_days) + 1);
        }
    }

    public synchronized boolean isPointsDue() {
        return Prefs.getInt(R.string.pref_app_usage_days) >= DAYS_FOR_POINTS;
    }

    public synchronized void resetCounter() {
        Prefs.putInt(R.string.pref_app_usage_days, 0);
    }
}
