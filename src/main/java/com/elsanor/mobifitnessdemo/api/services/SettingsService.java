/*
 * Keeps the app's settings as one Gson-serialized Settings object in the first SerializedModel
 * row, mirrors it in an in-memory cache, and records weights as one row per day. Every write goes
 * through mutateSettings, which reads the row, lets a SettingsMutator change the object, updates
 * the cache and stores it again inside a transaction. Server refreshes merge SettingsJson into the
 * stored object and then post EventBus events for logout or remotely added points. Observable
 * methods do their work on the io scheduler and deliver on the Android main thread; the Sync
 * methods run on the calling thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Balance;
import com.elsanor.mobifitnessdemo.api.models.Features;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.models.Status;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.BalanceJson;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeJson;
import com.elsanor.mobifitnessdemo.api.network.json.SettingsJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.SerializedModel;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.event.DesiredWeightReachedEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import junit.framework.Assert;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.schedulers.Schedulers;

/**
 * Reached through getInstance, though the public constructor can also create separate instances,
 * each warming its own cache.
 */
public class SettingsService {

    private static final String TAG = LogHelper.getTag(SettingsService.class);

    private static SettingsService sInstance;

    /**
     * Guards both cache and cacheLoadedFromDb; mutateSettings also takes it when it replaces the
     * cache.
     */
    private final Object cacheLock = new Object();
    private Settings cache;
    /**
     * Set after the first database read, so a null result is not read again on every
     * getSettingsFromCache call.
     */
    private boolean cacheLoadedFromDb;

    /**
     * Starts filling the cache on a background thread so later cache reads can return without
     * going to the database.
     */
    public SettingsService() {

        loadCache();

    }

    public static synchronized SettingsService getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsService();
        }
        return sInstance;
    }

    /**
     * Asks the server for settings and emits either the freshly merged and saved copy or the
     * stored one; any failure, network or SQL, falls back to the stored copy.
     */
    public Observable<Settings> getSettings() {

        return ServerApi.getInstance().getSettings().flatMap(response -> {

            Observable<Settings> settingsObservable;

            try {

                // When the server reports the resource unmodified, nothing is saved and the stored
                // row is emitted instead.
                if (response.isResourceModified) {

                    settingsObservable = Observable.just(saveToDb(response.result));

                } else {

                    settingsObservable = getSettingsFromDb();

                }

            } catch (SQLException e) {
                settingsObservable = Observable.error(e);
            }

            return settingsObservable;

        }).onErrorResumeNext(throwable -> {

            // With no settings row the server's error is passed on, as the other services do.
            return getSettingsFromDb().onErrorResumeNext(Observable.error(throwable));

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * Prefers the stored settings and calls the server only when no row exists yet; a stored row
     * is never refreshed by this method.
     */
    public Observable<Settings> getSettingsDbFirst() {

        // Deferred so the database query runs at subscription, on the io scheduler, rather than
        // when the method is called.
        return Observable.defer(() -> {

            Observable<Settings> settingsObservable;

            try {

                SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryBuilder().queryForFirst();

                if (serializedModel == null) {
                    settingsObservable = getSettings();
                } else {
                    Settings settings = new Gson().fromJson(serializedModel.getData(), Settings.class);
                    settingsObservable = Observable.just(settings);
                }

            } catch (SQLException e) {
                settingsObservable = Observable.error(e);
            }

            return settingsObservable;

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * Fire-and-forget refresh: the merged settings are saved to the database and the emitted value
     * is dropped.
     */
    public void updateSettings() {

        getSettings().subscribe(new SimpleRxSubscriber());

    }

    /**
     * Merges the server response into the stored settings in one transaction; fields the server
     * does not send, such as user name, age or weight, are kept from the stored copy.
     */
    private Settings saveToDb(SettingsJson json) throws SQLException {

        return DatabaseUtils.callInTransaction(() -> {

            // Read before the merge so the totalCredits comparison below sees the values from
            // before this save; with no row it is a default Settings.
            Settings oldSettings = getSettingsFromDbSync();

            Settings newSettings = mutateSettings(settings -> {

                // Card and phone are taken from the server only while the app's preferences say
                // the user is logged in, and a phone the user already has is never overwritten.
                if (Prefs.isLoggedIn()) {

                    settings.setCard(json.card);

                    if (TextUtils.isEmpty(settings.getPhone()))
                        settings.setPhone(json.phone);

                }

                // A new Franchise replaces the stored one every time, so a response without a
                // franchise leaves an empty Franchise rather than the old data.
                Franchise franchise = new Franchise();

                if (json.franchise != null) {

                    franchise.setCode(json.franchise.code);

                    franchise.setTitle(json.franchise.title);

                    franchise.setLoyaltyText(json.franchise.loyaltyText);

                    franchise.setLoyaltyMode(json.franchise.getLoyaltyMode());

                    franchise.setSiteUrl(json.franchise.siteUrl);

                    franchise.setVkUrl(json.franchise.vkUrl);

                    franchise.setFacebookUrl(json.franchise.facebookUrl);

                    franchise.setTwitterUrl(json.franchise.twitterUrl);

                    franchise.setInstagramUrl(json.franchise.instagramUrl);

                    franchise.setHashtag(json.franchise.hashtag);

                    franchise.setVkHashtag(json.franchise.vkHashtag);

                    franchise.setTwitterHashtag(json.franchise.twitterHashtag);

                    franchise.setInstagramHashtag(json.franchise.instagramHashtag);

                    franchise.setMorning(json.franchise.getMorning());

                    franchise.setAfternoon(json.franchise.getAfternoon());

                    franchise.setEvening(json.franchise.getEvening());

                    franchise.setType(json.franchise.type);

                    franchise.setLoyaltyRulesUrl(json.franchise.loyaltyRulesUrl);

                    franchise.setLoyaltyIntroText(json.franchise.loyaltyIntroText);

                    franchise.setAutoGeneratedCard(json.franchise.autoGeneratedCard);

                    franchise.setPreEntryEnabled(json.franchise.preEntryEnabled);

                    franchise.setColored(json.franchise.colored);

                    // Server color settings are written to preferences only when ClubService has
                    // no default club.
                    if (ClubService.getInstance().getDefaultClubSync() == null) {
                        if (json.franchise.colorSettings != null)
                            Prefs.setColorSettings(json.franchise.colorSettings.asColorSettings());
                    }

                }

                settings.setFranchise(franchise);


                // Like the franchise, the balance is rebuilt; a missing balance leaves the
                // defaults of a new Balance.
                Balance balance = new Balance();

                if (json.balance != null) {
                    balance.setCredits(json.balance.credits);

                    balance.setTotalCredits(json.balance.totalCredits);
                }

                settings.setBalance(balance);


                settings.setStatuses(json.statuses);


                // Prizes are rebuilt from the response; a null list is stored as an empty list.
                ArrayList<Prize> prizes = new ArrayList<>();

                if (json.prizes != null) {

                    for (PrizeJson prizeJson : json.prizes) {

                        Prize prize = new Prize();

                        prize.setId(prizeJson.id);

                        prize.setTitle(prizeJson.title);

                        prize.setImage(prizeJson.image);

                        prize.setCredits(prizeJson.credits);

                        prizes.add(prize);

                    }

                }

                settings.setPrizes(prizes);

                settings.setNotificationType(json.getNotificationType());


                // The stored logged-in flag follows only whether the server sent a status,
                // independent of the flag in preferences.
                settings.setLoggedIn(json.status != null);


                Features features = new Features();
                if (json.features != null) {
                    features.setVideoEnabled(json.features.video);
                }
                settings.setFeatures(features);

            });

            // These follow-ups run after the merge: logout may clear the preference flag, the
            // status sync needs the merged current status, and the points check compares old and
            // new totals.
            updateLoggedInState(json);

            setStatusIfNeeded(newSettings, json);

            checkRemoteAdditionOfPoints(oldSettings, newSettings);

            return newSettings;

        });

    }

    /**
     * When the server returns no phone while the app is logged in and the new login method is
     * enabled, the user is logged out so the SMS login can run again.
     */
    private void updateLoggedInState(SettingsJson json) {
        if (TextUtils.isEmpty(json.phone) && Prefs.isLoggedIn() && Config.isNewLoginMethod()) {
            LogHelper.d(TAG, "logged user out to force sms log in");
            Prefs.setLoggedIn(false);
            EventBus.getDefault().post(new UserLoggedOutEvent());
        }
    }

    /**
     * Pushes the locally computed current status to the server when it differs from the one the
     * server sent, or the server sent none, and the user is logged in; e.g. current status id 2
     * with server status id 1 sends setStatus("2").
     */
    private void setStatusIfNeeded(Settings newSettings, SettingsJson json) {
        Status newStatus = newSettings.getCurrentStatus();
        if (newStatus != null
                && (json.status == null || !TextUtils.equals(newStatus.getId(), json.status.getId()))
                && Prefs.isLoggedIn()) {

            LogHelper.i(TAG, "setting new status " + newStatus.getTitle());
            // The request's result is not awaited; the save continues whether or not the server
            // accepts it.
            setStatus(newStatus.getId()).subscribe(new SimpleRxSubscriber());

        }
    }

    /**
     * Posts an event only for a positive change in totalCredits while the old settings were logged
     * in; e.g. 120 before and 150 after posts 30.
     */
    private void checkRemoteAdditionOfPoints(Settings oldSettings, Settings newSettings) {
        int pointsAdded = newSettings.getBalance().getTotalCredits() - oldSettings.getBalance().getTotalCredits();
        if (pointsAdded > 0 && oldSettings.isLoggedIn()) {
            LogHelper.i(TAG, "points added remotely " + pointsAdded);
            // True only when both statuses exist and their ids differ; a status appearing for the
            // first time does not count as a change.
            boolean isStatusChanged = newSettings.getCurrentStatus() != null
                    && oldSettings.getCurrentStatus() != null
                    && !TextUtils.equals(newSettings.getCurrentStatus().getId(), oldSettings.getCurrentStatus().getId());
            EventBus.getDefault().post(new PointsAddedRemotelyEvent(pointsAdded, newSettings, isStatusChanged));
        }
    }

    /**
     * Never reports a missing row: it returns a default Settings instead, and SQL failures come
     * out as an unchecked OnErrorThrowable.
     */
    public Settings getSettingsFromDbSync() {

        try {

            SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryBuilder().queryForFirst();

            if (serializedModel != null) {
                return new Gson().fromJson(serializedModel.getData(), Settings.class);
            } else {
                return Settings.newInstance();
            }

        } catch (SQLException e) {
            throw OnErrorThrowable.from(e);
        }
    }

    /**
     * The first call may block the caller while reading the database; later calls return the
     * shared cached object itself, not a copy.
     */
    public Settings getSettingsFromCache() {

        synchronized (cacheLock) {
            if (cache == null && !cacheLoadedFromDb) {
                cache = getSettingsFromDbSync();
                cacheLoadedFromDb = true;
            }
            return cache != null ? cache : Settings.newInstance();
        }

    }

    /**
     * Result is discarded; only the side effect of filling the cache matters.
     */
    private void loadCache() {
        Observable.defer(() -> {
            getSettingsFromCache();
            return Observable.just(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber());
    }


    /**
     * Unlike getSettingsFromDbSync, this fails when no row exists; the exception thrown inside
     * defer reaches subscribers as onError, which lets getSettings pass on the server's error.
     */
    public Observable<Settings> getSettingsFromDb() {

        return Observable.defer(() -> Observable.just(ApiUtils.executeWithRuntimeExceptionForResult(() -> {

            SerializedModel serializedModel = DatabaseHelper.getInstance().getSerializedModelDao().queryBuilder().queryForFirst();

            if (serializedModel != null) {
                return new Gson().fromJson(serializedModel.getData(), Settings.class);
            } else {
                throw new RuntimeException("no settings in DB");
            }

        }))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * These single-field setters save in the background and give the caller no result or error.
     */
    public void setUserName(String userName) {

        mutateSettingsAsync(settings -> settings.setUserName(userName));

    }

    public void setPhone(String phone) {

        mutateSettingsAsync(settings -> settings.setPhone(phone));

    }

    public void setConsultantName(String consultantName) {

        mutateSettingsAsync(settings -> settings.setConsultantName(consultantName));

    }

    public void setAge(int age) {

        mutateSettingsAsync(settings -> settings.setAge(age));

    }


    /**
     * Overwrites all five fields, null values included; nothing is saved until the returned
     * Observable is subscribed.
     */
    public Observable<Settings> setProfileData(String card, String card2, String userName, String phone, String consultantName) {

        return mutateSettingsAsyncObservable(settings -> {

            settings.setCard(card);

            settings.setCard2(card2);

            settings.setUserName(userName);

            settings.setPhone(phone);

            settings.setConsultantName(consultantName);

        });

    }

    /**
     * Runs inside the mutateSettings transaction; the weight history is updated only when the
     * weight actually changed.
     */
    public void setWeight(float weight, float desiredWeight) {

        mutateSettingsAsync(new SettingsMutator() {
            @Override
            public void saveData(Settings settings) {

                boolean newWeight = weight != settings.getWeight();

                settings.setWeight(weight);

                // Uses the desired weight stored before this call, since the new target is applied
                // only below.
                if (newWeight)
                    addWeight(weight, settings.getDesiredWeight());

                // A new target records today as its set date, clears the reached flag and stores
                // the direction; e.g. weight 80 and target 75 sets trying-to-slim-down to true.
                if (desiredWeight != settings.getDesiredWeight()) {

                    settings.setDesiredWeight(desiredWeight);
                    Prefs.putLong(R.string.pref_desired_weight_set_date, TimeUtils.getTodayStart());
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, false);
                    Prefs.putBoolean(R.string.pref_trying_to_slim_down, desiredWeight < weight);

                    LogHelper.d(TAG, "set new desired weight");

                }

            }
        });

    }


    /**
     * Keeps one Weight row per day, keyed by the start of today, and checks whether this entry
     * reaches the desired weight.
     */
    private void addWeight(final float weight, final float desiredWeight) {

        DatabaseUtils.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                long todayStart = TimeUtils.getTodayStart();

                RuntimeExceptionDao<Weight, Long> dao = DatabaseHelper.getInstance().getWeightDao();

                // Read before today's row is written, so it is the latest earlier entry.
                Weight lastWeight = getLastWeight();

                Weight todayWeight = dao.queryForId(todayStart);

                long desiredWeightSetDate = Prefs.getLong(R.string.pref_desired_weight_set_date);

                boolean tryingToSlimDown = Prefs.getBoolean(R.string.pref_trying_to_slim_down);

                // Counts only the first entry of a day, after an earlier entry dated on or after
                // the target's set date, with a changed weight that has crossed the target in the
                // stored direction; e.g. slimming toward 75 with last entry 76 and new weight 74.8
                // gives true.
                boolean desiredWeightReached =
                        todayWeight == null
                                && lastWeight != null
                                && !Prefs.getBoolean(R.string.pref_desired_weight_reached)
                                && desiredWeightSetDate > 0
                                && desiredWeightSetDate <= lastWeight.getDate()
                                && lastWeight.getWeight() != weight
                                && ((tryingToSlimDown && weight <= desiredWeight)
                                || (!tryingToSlimDown && weight >= desiredWeight));

                if (desiredWeightReached) {

                    LogHelper.d(TAG, "desired weight reached");

                    Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, true);
                    // The reached flag stops this event from repeating until setWeight sets a new
                    // target and clears it.
                    Prefs.putBoolean(R.string.pref_desired_weight_reached, true);

                    EventBus.getDefault().post(new DesiredWeightReachedEvent());

                }

                LogHelper.d(TAG, "set weight = " + weight
                        + "  for " + DateFormat.getDateTimeInstance().format(new Date(todayStart)));

                Weight newToday = new Weight(todayStart, weight);

                // A second entry on the same day replaces that day's weight.
                dao.createOrUpdate(newToday);

                return null;
            }
        });

    }

    /**
     * Newest entry by date, or null when there is none.
     */
    private Weight getLastWeight() throws SQLException {
        return DatabaseHelper.getInstance().getWeightDao().queryBuilder().orderBy("date", false).queryForFirst();
    }


    public void setHeight(int height) {

        mutateSettingsAsync(settings -> settings.setHeight(height));

    }


    /**
     * Central write path: when no row exists it starts from a serialized default Settings, so new
     * and existing rows go through the same deserialization.
     */
    final Settings mutateSettings(SettingsMutator settingsMutator) {

        return DatabaseUtils.callInTransaction(new Callable<Settings>() {
            @Override
            public Settings call() throws Exception {

                RuntimeExceptionDao<SerializedModel, Long> dao = DatabaseHelper.getInstance().getSerializedModelDao();

                SerializedModel serializedModel = dao.queryBuilder().queryForFirst();

                if (serializedModel == null) {

                    serializedModel = new SerializedModel();

                    serializedModel.setData(new Gson().toJson(Settings.newInstance()));

                }

                Settings settings = new Gson().fromJson(serializedModel.getData(), Settings.class);

                // The mutator changes the deserialized object in place; what it leaves is what
                // gets stored.
                settingsMutator.saveData(settings);

                // The cache receives the same object that is stored and returned, so cache readers
                // see this mutation.
                synchronized (cacheLock) {
                    cache = settings;
                }

                serializedModel.setData(new Gson().toJson(settings));

                dao.createOrUpdate(serializedModel);

                return settings;
            }
        });

    }

    /**
     * A null balanceJson leaves the balance as it was, though the row is still rewritten.
     */
    public Settings setBalanceSync(BalanceJson balanceJson) {

        return mutateSettings(settings -> {

            if (balanceJson != null) {

                settings.getBalance().setTotalCredits(balanceJson.totalCredits);

                settings.getBalance().setCredits(balanceJson.credits);

            }

        });
    }


    public Settings setCardSync(String card) {
        return mutateSettings(settings -> settings.setCard(card));
    }


    /**
     * Changes only the spendable credits, not totalCredits, so it triggers no points-added check;
     * nothing runs until subscription.
     */
    public Observable<Settings> setCurrentCredits(final int credits) {
        return Observable.create(new Observable.OnSubscribe<Settings>() {
            @Override
            public void call(Subscriber<? super Settings> subscriber) {
                Settings settings = mutateSettings(new SettingsMutator() {
                    @Override
                    public void saveData(Settings settings) {
                        settings.getBalance().setCredits(credits);
                    }
                });
                subscriber.onNext(settings);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Lazy wrapper around mutateSettings that emits the saved settings once and completes.
     */
    private Observable<Settings> mutateSettingsAsyncObservable(SettingsMutator settingsMutator) {
        return Observable.create(new Observable.OnSubscribe<Settings>() {
            @Override
            public void call(Subscriber<? super Settings> subscriber) {
                Settings settings = mutateSettings(settingsMutator);
                subscriber.onNext(settings);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    private void mutateSettingsAsync(final SettingsMutator settingsMutator) {

        mutateSettingsAsyncObservable(settingsMutator).subscribe(new SimpleRxSubscriber());
    }


    /**
     * Only sends the request; the locally stored settings are not changed here.
     */
    public Observable<Boolean> setStatus(String statusId) {

        return ServerApi.getInstance().setStatus(statusId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    public Settings setNotificationTypeSync(NotificationType notificationType) {
        // A null type fails with a JUnit assertion error before anything is written.
        Assert.assertNotNull(notificationType);
        return mutateSettings(settings -> settings.setNotificationType(notificationType));
    }

    /**
     * Emits all weight rows oldest first, read when subscribed.
     */
    public Observable<List<Weight>> getWeights() {
        return Observable.create(new Observable.OnSubscribe<List<Weight>>() {
            @Override
            public void call(final Subscriber<? super List<Weight>> subscriber) {

                ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {

                    @Override
                    public void execute() throws Exception {

                        List<Weight> weights = DatabaseHelper.getInstance()
                                .getWeightDao()
                                .queryBuilder()
                                .orderBy("date", true)
                                .query();

                        subscriber.onNext(weights);
                        subscriber.onCompleted();

                    }

                });

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Callback given to mutateSettings; it runs inside the transaction on mutateSettings' thread
     * and should only change the passed object.
     */
    interface SettingsMutator {
        void saveData(Settings settings);
    }

}
