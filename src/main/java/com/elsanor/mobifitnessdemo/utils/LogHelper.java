/*
 * Wraps android.util.Log so every write checks Config.LOGS_ENABLED, and stack traces share one
 * app-wide tag.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.util.Log;

import com.elsanor.mobifitnessdemo.application.Config;

/**
 * Logcat wrapper: everything is written only when Config.LOGS_ENABLED is set.
 */
public class LogHelper {

    /**
     * Used only by printStackTrace, whose callers pass no tag.
     */
    private static final String APP_TAG = "MobiFitness";

    /**
     * The class's simple name, such as InstagramClient, becomes its tag.
     */
    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (Config.LOGS_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Config.LOGS_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Config.LOGS_ENABLED) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (Config.LOGS_ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Written at error level as one message holding the full trace.
     */
    public static void printStackTrace(Throwable tr) {
        if (Config.LOGS_ENABLED) {
            Log.e(APP_TAG, Log.getStackTraceString(tr));
        }
    }
}
