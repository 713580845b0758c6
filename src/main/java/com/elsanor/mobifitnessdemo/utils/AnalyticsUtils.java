/*
 * Holds one Analytics tracker built from the tracking id resource and forwards hits to it.
 */
package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * The app's Google Analytics tracker. init must run once at startup, before getInstance.
 */
public class AnalyticsUtils {

    /**
     * Set only by init, so it is null until then.
     */
    private static AnalyticsUtils sInstance;

    private final Tracker mTracker;

    private AnalyticsUtils(Tracker tracker) {
        mTracker = tracker;
    }

    /**
     * Calling init again replaces the instance with a new tracker.
     */
    public static void init() {
        MobiFitnessApplication application = MobiFitnessApplication.getInstance();
        Tracker tracker = GoogleAnalytics.getInstance(application)
                .newTracker(application.getString(R.string.ga_tracking_id));
        sInstance = new AnalyticsUtils(tracker);
    }

    /**
     * Returns null if init has not run yet.
     */
    public static AnalyticsUtils getInstance() {
        return sInstance;
    }

    /**
     * Sends a hit built with HitBuilders.
     */
    public void send(Map<String, String> hit) {
        mTracker.send(hit);
    }
}
