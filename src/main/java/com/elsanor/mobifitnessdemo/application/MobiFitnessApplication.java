/*
 * Keeps the Application object as a static singleton and runs all app-wide setup in onCreate. The
 * order of setup matters: the instance is stored first so Config and other helpers can reach a
 * context, and a missing stored version code wipes files, the database and preferences before
 * Prefs is initialised. checkAppUpdate then compares the stored version with the build's and drops
 * cached etags when they differ. Later steps start the third-party SDKs, a schedule refresh and
 * the GCM registration service. The class also remembers which activity class was last opened from
 * the navigation drawer.
 */
package com.elsanor.mobifitnessdemo.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.elsanor.mobifitnessdemo.BuildConfig;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.instagram.InstagramClient;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MobiFitnessApplication extends Application {

    private static final String TAG = LogHelper.getTag(MobiFitnessApplication.class);
    private static MobiFitnessApplication sInstance;

    private Class<?> mLastActivityFromNavigationDrawer;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because Config.getContext and other helpers read it through
        // getInstance.
        sInstance = this;

        initFabric();
        // Runs before Prefs.init and checkAppUpdate, so the presence check sees only what earlier
        // launches stored.
        checkForUpdateFromFitCloud();
        // Prefs must be initialised before checkAppUpdate, which reads and writes through it.
        Prefs.init(this);
        AnalyticsUtils.init();
        checkAppUpdate();
        LogHelper.i("-tag-", "access token present = " + (Prefs.getString(R.string.pref_access_token) != null));
        InstagramClient.getInstance().init(
                getString(R.string.instagram_client_id),
                getString(R.string.instagram_client_secret),
                getString(R.string.instagram_callback_url));
        FileUtils.createCacheDirectory();
        VKSdk.initialize(this);
        FacebookSdk.sdkInitialize(this);
        // Starts a schedule refresh and does not wait for it; SimpleRxSubscriber is the only
        // consumer of its result or error.
        ScheduleService.getInstance().updateUserSchedule().subscribe(new SimpleRxSubscriber());
        startService(new Intent(this, GcmRegistrationService.class));

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }

    /**
     * Checks the default SharedPreferences for the presence of the last installed App version.
     * If it's absent, App data is cleared.
     */
    private void checkForUpdateFromFitCloud() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(!preferences.contains(getString(R.string.pref_last_app_version_code))) {
            clearAppData();
        }
    }

    /**
     * Removes the plain files under getFilesDir, the mobifitness.db file and every key in the
     * default SharedPreferences; apply writes the cleared preferences in the background.
     */
    private void clearAppData() {
        deleteFilesInDirectory(getFilesDir());

        getDatabasePath("mobifitness.db").delete();

        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Walks the tree depth first and deletes only files, so subdirectories are emptied but kept;
     * the filter accepts every entry.
     */
    private void deleteFilesInDirectory(File filesDir) {
        File[] files = filesDir.listFiles(pathname -> true);
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesInDirectory(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Any stored version but VERSION_CODE triggers this once. It stores it, drops etags and resets
     * the rate-dialog "show later" flag.
     */
    private void checkAppUpdate() {
        int lastAppVersion = Prefs.getInt(R.string.pref_last_app_version_code);
        if (lastAppVersion != BuildConfig.VERSION_CODE) {
            Prefs.putInt(R.string.pref_last_app_version_code, BuildConfig.VERSION_CODE);
            LogHelper.d(TAG, "new app version, clearing etag");
            // clearEtags only schedules the deletion on an IO thread, so the new version code is
            // stored before the etags are actually gone.
            clearEtags();
            Prefs.putBoolean(R.string.pref_rate_dialog_show_later, false);
        }
    }

    private void clearEtags() {
        // defer stops the table clear from running while the chain is built; it runs on the IO
        // scheduler when subscribed, and any error goes to SimpleRxSubscriber.
        Observable.defer(() -> {
            DatabaseHelper.getInstance().clear(Etag.class);
            return Observable.just(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber());
    }

    private void initFabric() {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));
        // Crash reporting is turned off only when Config.DEBUG is true.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(Config.DEBUG)
                .build();
        // Fabric starts Crashlytics and the Twitter kit together; the git_sha key is set
        // afterwards, once CrashlyticsCore.getInstance has an instance to return.
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build(), new Twitter(authConfig));
        CrashlyticsCore.getInstance().setString("git_sha", BuildConfig.GIT_SHA);
    }

    public static MobiFitnessApplication getInstance() {
        return sInstance;
    }

    /**
     * Null until setLastActivityFromNavigationDrawer or startActivityFromDrawer has stored a
     * class.
     */
    @Nullable
    public Class<?> getLastActivityFromNavigationDrawer() {
        return mLastActivityFromNavigationDrawer;
    }

    public void setLastActivityFromNavigationDrawer(Class<?> lastActivityFromNavigationDrawer) {
        mLastActivityFromNavigationDrawer = lastActivityFromNavigationDrawer;
    }

    /**
     * The intent must name a component, because its class is loaded to record the drawer target
     * before the activity starts; if that class can't be loaded, the error is logged and nothing
     * is started.
     */
    public void startActivityFromDrawer(Context context, Intent intent) {
        try {
            Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
            setLastActivityFromNavigationDrawer(activityClass);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogHelper.printStackTrace(e);
        }
    }
}
