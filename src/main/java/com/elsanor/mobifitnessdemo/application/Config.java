/*
 * Gathers app-wide constants and switches in one static holder: build flags, a few numeric UI
 * constants, Android version checks, and feature toggles that each read a boolean or string
 * resource. Every resource-backed method goes through getContext, which returns the application
 * singleton, so these calls only work once MobiFitnessApplication.onCreate has stored its
 * instance. Nothing is cached, and each call reads its resource again. The nested Country enum
 * holds per-country phone prefixes and input patterns, and getCountry picks one by name from a
 * string resource.
 */
package com.elsanor.mobifitnessdemo.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.elsanor.mobifitnessdemo.BuildConfig;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.RegistrationActivity;

public class Config {

    private static final String EXCLUDED_ANDROID_ID = "9774d56d682e549c";

    public static final String PLATFORM_URL = "http://platform.example";
    /**
     * Passed to CrashlyticsCore.Builder().disabled in MobiFitnessApplication.initFabric, so while
     * this is false crash reporting stays on.
     */
    public static final boolean DEBUG = false;
    /**
     * True only for the debug and beta build types; any other build type turns logging off.
     */
    public static final boolean LOGS_ENABLED = BuildConfig.BUILD_TYPE.equals("debug")
            || BuildConfig.BUILD_TYPE.equals("beta");

    public static final float MAP_DEFAULT_ZOOM_LEVEL = 15;
    public static final float TRAINER_NEWS_IMAGE_PROPORTION = 0.75F;
    public static final int MAX_NEWS_VIDEOS_COUNT = 20;
    private static final Object UID_LOCK = new Object();

    /**
     * Each of these version checks compares the running SDK level with a platform constant and is
     * true on that version and every later one.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Fills the user_agent_form resource with three values in this order: the version name, the
     * fixed text "test", and the version code.
     */
    public static String getUserAgent() {
        Context context = getContext();
        // The same version code is written as the last app version code in
        // MobiFitnessApplication.checkAppUpdate.
        return String.format(context.getString(R.string.user_agent_form), BuildConfig.VERSION_NAME, "test", BuildConfig.VERSION_CODE);
    }

    /**
     * Checks against the application context, so the answer is app-wide and not tied to an
     * activity; true only for PERMISSION_GRANTED.
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Like the other toggles below, reads its boolean resource on every call.
     */
    public static boolean isPrizesEnabled() {
        return getContext().getResources().getBoolean(R.bool.prizes_enabled);
    }

    public static boolean isSocialNetworksEnabled() {
        return getContext().getResources().getBoolean(R.bool.social_networks_enabled);
    }

    public static boolean isProfileEnabled() {
        return getContext().getResources().getBoolean(R.bool.profile_enabled);
    }

    public static boolean isPointsEnabled() {
        return getContext().getResources().getBoolean(R.bool.points_enabled);
    }

    public static boolean isAchievementsEnabled() {
        return getContext().getResources().getBoolean(R.bool.achievements_enabled);
    }

    public static boolean isCardSuspensionEnabled() {
        return getContext().getResources().getBoolean(R.bool.card_suspension_enabled);
    }

    /**
     * Country.valueOf needs the config_country string to match an enum name exactly, RU or UA; any
     * other text throws IllegalArgumentException.
     */
    public static Country getCountry() {
        return Country.valueOf(getContext().getString(R.string.config_country));
    }

    public static boolean isNewLoginMethod() {
        return getContext().getResources().getBoolean(R.bool.config_new_login);
    }

    /**
     * Picks the sign-in screen: RegistrationActivity when config_new_login is true, otherwise
     * OldLoginActivity.
     */
    public static Class<?> getLoginActivity() {
        return isNewLoginMethod() ? RegistrationActivity.class : OldLoginActivity.class;
    }

    public static boolean hasLargeNotificationIcon() {
        return getContext().getResources().getBoolean(R.bool.has_large_notification_icon);
    }

    public static boolean updateUserScheduleFrequently() {
        return getContext().getResources().getBoolean(R.bool.update_user_schedule_frequently);
    }

    public static boolean isCardNumberPasswordProtected() {
        return getContext().getResources().getBoolean(R.bool.card_number_password_protected);
    }

    public static boolean twoCardNumbers() {
        return getContext().getResources().getBoolean(R.bool.two_card_numbers);
    }

    public static String getAdminPassword() {
        return "312704";
    }

    public static boolean hasHomeScreenLoyaltyIntro() {
        return getContext().getResources().getBoolean(R.bool.isMainScreenLoyaltyIntroNeeded);
    }

    public static boolean isLoyaltyTutorialEnabled() {
        return getContext().getResources().getBoolean(R.bool.isNeedShowLoyaltyTutorial);
    }

    public static boolean isScheduleEnabled() {
        return getContext().getResources().getBoolean(R.bool.isScheduleScreenNeeded);
    }

    public static boolean isCardRenewalEnabled() {
        return getContext().getResources().getBoolean(R.bool.isProlongateCardNeeded);
    }

    public static boolean isConsultantFieldEnabled() {
        return getContext().getResources().getBoolean(R.bool.isManagerFieldNeeded);
    }

    public static boolean isPrizesScreenAvailableWithNoPoints() {
        return getContext().getResources().getBoolean(R.bool.prizes_screen_available_with_no_points);
    }

    public static boolean showCallToClubInsteadProfile() {
        return getContext().getResources().getBoolean(R.bool.call_to_club_button_instead_profile);
    }

    public static boolean showCallToClubInsteadBecomeMember() {
        return getContext().getResources().getBoolean(R.bool.call_to_club_button_instead_become_member);
    }

    /**
     * Returns null until MobiFitnessApplication.onCreate has set its instance, so every resource
     * read in this class fails if it is called earlier.
     */
    private static Context getContext() {
        return MobiFitnessApplication.getInstance();
    }

    /**
     * Each constant holds the dialing code without the plus sign and an input pattern that starts
     * with "+" followed by that same code.
     */
    public enum Country {
        //                | code |     phone pattern    |
        //                +------+----------------------+
        RU("7", "+7(000)0000000"),
        UA("380", "+380(00)0000000");

        private String phonePrefix;
        private String phonePattern;

        Country(String phonePrefix, String phonePattern) {
            this.phonePrefix = phonePrefix;
            this.phonePattern = phonePattern;
        }

        public String getPhonePattern() {
            return phonePattern;
        }

        public String getPhonePrefix() {
            return phonePrefix;
        }

        /**
         * Counts the leading "+" plus the code digits: RU gives 1 + 1 = 2 characters ("+7"), and
         * UA gives 3 + 1 = 4 ("+380").
         */
        public int getAlwaysVisibleCharCount() {
            return phonePrefix.length() + 1;
        }
    }

}
