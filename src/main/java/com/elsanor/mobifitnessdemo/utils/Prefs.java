/*
 * Every method reads or writes the default SharedPreferences through fields that init fills, so
 * init must run before any other call or the static fields are still null. Typed getters and
 * setters resolve each resource key to its text and write with apply, which updates the in-memory
 * map at once and saves to disk later. Objects go through Gson as JSON strings. The colour scheme
 * is cached after its first read; init clears that cache, and setColorSettings replaces it and
 * posts a ThemeChangedEvent on the default EventBus.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.joda.time.DateTime;

/**
 * Static access to the default SharedPreferences. Keys are string resources (R.string.pref_*),
 * stored under their text. Missing values read as false, 0 or null. Objects are stored as JSON.
 */
public class Prefs {

    /**
     * Used only when no notification time has been stored.
     */
    private static final int DEFAULT_DAY_NOTIFICATION_HOUR = 20;

    /**
     * The application context, so the static field holds no activity.
     */
    private static Context sContext;
    private static SharedPreferences sPreferences;
    private static final Gson sGson = new Gson();
    /**
     * Null means not loaded yet; getColorSettings fills it on first use and setColorSettings
     * overwrites it.
     */
    private static volatile ColorSettings sColorSettings;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
        sColorSettings = null;
    }

    /**
     * Turns the resource id into the stored key text, so renaming a string resource's text orphans
     * its old value.
     */
    private static String key(@StringRes int key) {
        return sContext.getString(key);
    }

    public static boolean contains(@StringRes int key) {
        return sPreferences.contains(key(key));
    }

    public static boolean getBoolean(@StringRes int key) {
        return sPreferences.getBoolean(key(key), false);
    }

    public static void putBoolean(@StringRes int key, boolean value) {
        sPreferences.edit().putBoolean(key(key), value).apply();
    }

    public static int getInt(@StringRes int key) {
        return sPreferences.getInt(key(key), 0);
    }

    public static void putInt(@StringRes int key, int value) {
        sPreferences.edit().putInt(key(key), value).apply();
    }

    public static long getLong(@StringRes int key) {
        return sPreferences.getLong(key(key), 0);
    }

    public static void putLong(@StringRes int key, long value) {
        sPreferences.edit().putLong(key(key), value).apply();
    }

    public static String getString(@StringRes int key) {
        return sPreferences.getString(key(key), null);
    }

    public static void putString(@StringRes int key, String value) {
        sPreferences.edit().putString(key(key), value).apply();
    }

    /**
     * A missing key gives a null string, which Gson parses to null; malformed stored JSON makes
     * Gson throw instead.
     */
    public static <T> T getObject(@StringRes int key, Class<T> cls) {
        return sGson.fromJson(getString(key), cls);
    }

    /**
     * Gson writes null as the text "null", which getObject reads back as null.
     */
    public static void putObject(@StringRes int key, Object value) {
        putString(key, sGson.toJson(value));
    }

    /**
     * Never null: until a scheme is stored, the built-in default scheme is returned.
     */
    public static ColorSettings getColorSettings() {
        // The stored JSON is parsed only once; later calls return the cached object.
        if (sColorSettings == null) {
            ColorSettings colorSettings = getObject(R.string.pref_color_settings, ColorSettings.class);
            sColorSettings = colorSettings != null ? colorSettings : getDefaultColorSettings();
        }
        return sColorSettings;
    }

    /**
     * Posts ThemeChangedEvent when the scheme differs from the stored one.
     */
    public static void setColorSettings(ColorSettings colorSettings) {
        String json = sGson.toJson(colorSettings);
        // Compares JSON forms, so an equal scheme in a new object counts as unchanged;
        // getColorSettings runs before the cache is replaced, so it yields the old scheme, or the
        // default one if none is stored, and storing the default then posts no event.
        boolean changed = !json.equals(sGson.toJson(getColorSettings()));
        putString(R.string.pref_color_settings, json);
        // The caller's object itself becomes the cache, so later changes to it show in
        // getColorSettings without any event.
        sColorSettings = colorSettings;
        if (changed) {
            // Posted after the cache is updated, so subscribers reading getColorSettings see the
            // new scheme.
            EventBus.getDefault().post(new ThemeChangedEvent());
        }
    }

    /**
     * Dark and light variants come from mixColors over the base colours, so changing a base colour
     * moves its variant with it.
     */
    private static ColorSettings getDefaultColorSettings() {
        ColorSettings colorSettings = new ColorSettings();
        colorSettings.setTheme(ColorSettings.Theme.LIGHT);
        colorSettings.setPrimaryColor(0xFF1E88E5);
        colorSettings.setPrimaryDarkColor(ThemeUtils.mixColors(0xFF1E88E5, 0x33000000));
        colorSettings.setAccentColor(0xFFFF6D00);
        colorSettings.setAccent100Color(ThemeUtils.mixColors(0xFFFF6D00, 0x99FFFFFF));
        colorSettings.setWarningColor(0xFFE53935);
        colorSettings.setWarningDarkColor(ThemeUtils.mixColors(0xFFE53935, 0x33000000));
        colorSettings.setWindowBackgroundColor(0xFFFAFAFA);
        colorSettings.setTextPrimaryColor(0xFF212121);
        colorSettings.setTextSecondaryColor(0xFF757575);
        colorSettings.setTextSecondary2Color(ThemeUtils.mixColors(0xFF757575, 0x33FFFFFF));
        colorSettings.setButtonTextColor(0xFFFFFFFF);
        colorSettings.setButtonBorderColor(0xFFFF6D00);
        colorSettings.setButtonBackgroundColor(0xFFFF6D00);
        colorSettings.setButtonType(ColorSettings.ButtonType.TYPE1);
        return colorSettings;
    }

    /**
     * Never null: until a filter is stored, a filter of type NONE is returned.
     */
    public static ScheduleFilter getScheduleFilter() {
        ScheduleFilter filter = getObject(R.string.pref_schedule_filter, ScheduleFilter.class);
        return filter != null ? filter : new ScheduleFilter();
    }

    public static void setScheduleFilter(ScheduleFilter filter) {
        putObject(R.string.pref_schedule_filter, filter);
    }

    /**
     * Only hour and minute matter. The default is 20:00.
     */
    public static DateTime getDayNotificationTime() {
        // getLong gives 0 for a missing key, which would be the epoch instead of the default,
        // hence the contains check.
        if (contains(R.string.pref_day_notification_time)) {
            return new DateTime(getLong(R.string.pref_day_notification_time));
        }
        // Today in the default time zone at 20:00:00.000.
        return new DateTime().withTime(DEFAULT_DAY_NOTIFICATION_HOUR, 0, 0, 0);
    }

    public static void setDayNotificationTime(DateTime time) {
        // The full instant is stored; getDayNotificationTime rebuilds it from these milliseconds.
        putLong(R.string.pref_day_notification_time, time.getMillis());
    }

    public static int getUnreadNotificationCount() {
        // 0 until a count has been stored.
        return getInt(R.string.pref_number_of_unread_server_notifications);
    }

    public static boolean isLoggedIn() {
        return getBoolean(R.string.pref_logged_in);
    }

    public static void setLoggedIn(boolean loggedIn) {
        putBoolean(R.string.pref_logged_in, loggedIn);
    }

    /**
     * Each call returns a new id, also across restarts.
     */
    public static synchronized int getAndIncrementNotificationId() {
        // The read and the write happen under the class lock, so concurrent callers get distinct
        // ids; the first call returns 0 and stores 1, and since apply updates memory at once, the
        // next call reads 1 even before the disk write.
        int id = getInt(R.string.pref_notification_id);
        putInt(R.string.pref_notification_id, id + 1);
        return id;
    }
}
