/*
 * Keeps a local database copy of club class schedules, the user's booked classes and a personal
 * schedule that exists only on the device, and exposes them as RxJava observables that work on the
 * IO scheduler and deliver on the Android main thread. Network reads follow one pattern. A server
 * answer marked as modified is written through ItemsProcessor inside a transaction and returned,
 * an unmodified answer is served from the database, and a failed request falls back to the
 * database. ItemsProcessor turns server JSON into rows and shares per-run caches of trainers,
 * workouts, groups and rooms, so each id is written once per processor. Writes that change what
 * the user attends post EventBus events and ask NotificationService to reschedule notifications,
 * and an alarm aimed at ScheduleReceiver is set for the next booked-schedule refresh.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AddToUserScheduleResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.RoomJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleChangeJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.UserScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.Room;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.event.OneUserScheduleItemChangedEvent;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScheduleService {
    private final static String TAG = LogHelper.getTag(ScheduleService.class);

    /**
     * Created lazily by getInstance. The service keeps no other state, so one shared instance
     * serves every caller.
     */
    private static ScheduleService sInstance;

    /**
     * Synchronized so that two threads calling it for the first time at once still get the same
     * instance.
     */
    public static synchronized ScheduleService getInstance() {
        if (sInstance == null) {
            sInstance = new ScheduleService();
        }
        return sInstance;
    }

    /**
     * Get schedule from server and return list of items
     *
     * @return list of items
     */
    public Observable<List<ScheduleItem>> getSchedule(long clubId, int year, int week) {
        // The server call reports the conditional-request outcome in isResourceModified. When it
        // is false, the database copy for the same club and week is taken as current and returned
        // instead.
        return ServerApi.getInstance().getSchedule(clubId, year, week)
                .map(response -> response.isResourceModified ? saveToDb(response.result, clubId, year, week) : getScheduleFromDbSync(clubId, year, week))
                .onErrorResumeNext(throwable -> {
                    // On any error, including a failure inside saveToDb, cached rows are
                    // preferred. An empty cache re-raises the original error, so the caller sees
                    // the failure only when there is nothing to show.
                    List<ScheduleItem> result = getScheduleFromDbSync(clubId, year, week);
                    return result.isEmpty() ? Observable.error(throwable) : Observable.just(result);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Save schedule to database
     *
     * @return list of saved items
     */
    private List<ScheduleItem> saveToDb(final ScheduleJson schedule, final long clubId, final int year, final int week) {
        // Everything below runs in one transaction, so the old-week cleanup, the upsert and the
        // leftover deletion are applied together.
        return DatabaseUtils.callInTransaction(new Callable<List<ScheduleItem>>() {
            // Written at the start of call and read by sendEvent to measure how long the save
            // took.
            long startTime;

            @Override
            public List<ScheduleItem> call() throws Exception {
                startTime = System.currentTimeMillis();
                ItemsProcessor processor = new ItemsProcessor(year, week);
                Club club = getClub();
                processor.setClub(club);
                // The rows already stored for this club and week go to the processor. Rows that
                // come back are updated in place, and those that do not can be deleted afterwards.
                List<ScheduleItem> oldSchedule = getScheduleFromDbSync(clubId, year, week);
                processor.setSchedule(oldSchedule);
                // Must run after setClub, because the delete filters on the club. For week 10 it
                // removes this club's unbooked weeks up to 8 of the same year. For week 2 or lower, nothing
                // in the current year matches. The week loaded just above is never among the
                // deleted rows.
                processor.deleteOldItems();

                List<ScheduleItem> result = new ArrayList<>();
                // A null schedule leaves the stored week untouched and returns an empty list,
                // although the old-week cleanup has already run.
                if (schedule.schedule != null) {
                    // userSchedule false keeps each reused row's booking flag and subscription id.
                    // setDateFromJson false files every item under the requested year and week,
                    // whatever its date.
                    result = processor.process(schedule.schedule, false, false);
                    // Whatever is still in the processor's map was not in the server answer, so
                    // those rows are deleted, booked or not.
                    processor.deleteLeftScheduleItems();
                    // Notifications are rescheduled from inside the transaction, after the upsert.
                    onScheduleChanged();
                    sendEvent();
                    // Sorting is needed because result comes back in server order.
                    result = sortItems(result);
                }

                return result;
            }

            // Finds the club row, or creates a bare one holding only the id, so items can
            // reference it.
            private Club getClub() {
                RuntimeExceptionDao<Club, Long> dao = DatabaseHelper.getInstance().getClubDao();
                Club club = dao.queryForId(clubId);
                if (club == null) {
                    club = new Club();
                    club.setId(clubId);
                    dao.create(club);
                }
                return club;
            }

            private void sendEvent() {
                long time = System.currentTimeMillis() - startTime;
                // The label is built by TimeUtils.formatEvent from the elapsed milliseconds and
                // the thresholds 50, 100, 500 and 1000.
                String label = TimeUtils.formatEvent("save in DB: time",
                        Arrays.asList(50L, 100L, 500L, 1000L), time);
                AnalyticsUtils.getInstance().send(new HitBuilders.EventBuilder()
                        .setCategory("API")
                        .setAction("Schedule")
                        .setLabel(label)
                        .build());
            }
        });
    }

    /**
     * Sort schedule items by date encreasing, then workout name
     *
     * @param result list of items
     * @return sorted list of items
     */
    private List<ScheduleItem> sortItems(List<ScheduleItem> result) {
        // Sorts the list in place and returns the same list. Items compare by getRealDate, and
        // ties fall back to the workout title ignoring case, so two classes at the same time
        // titled "yoga" and "Boxing" come out Boxing, then yoga.
        Collections.sort(result, (lhs, rhs) -> {
            int res = lhs.getRealDate().compareTo(rhs.getRealDate());
            if (res == 0) {
                // An item saved without a workout sorts as an empty title, before the others.
                String lhsTitle = lhs.getWorkout() != null ? lhs.getWorkout().getTitle() : "";
                String rhsTitle = rhs.getWorkout() != null ? rhs.getWorkout().getTitle() : "";
                res = lhsTitle.compareToIgnoreCase(rhsTitle);
            }
            return res;
        });
        return result;
    }

    /**
     * Get schedule from DB
     *
     * @return list of schedule items
     */
    private List<ScheduleItem> getScheduleFromDbSync(long clubId, int year, int week) {
        List<ScheduleItem> result;
        try {
            // The SQL ordering by stored date is followed by sortItems, which orders by
            // getRealDate and breaks ties by title. That second order is what the caller sees.
            QueryBuilder<ScheduleItem, Long> qb = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder();
            List<ScheduleItem> items = qb
                    .orderBy("date", true)
                    .where()
                    .eq("club_id", clubId)
                    .and()
                    .eq("year", year)
                    .and()
                    .eq("week", week)
                    .query();
            result = sortItems(items);
        } catch (SQLException e) {
            // A query failure is logged and reported as an empty week, which getSchedule treats
            // like an empty cache.
            LogHelper.printStackTrace(e);
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Get schedule from database
     *
     * @return list of schedule items
     */
    public Observable<List<ScheduleItem>> getScheduleFromDb(final long clubId, final int year, final int week) {
        // The read happens on each subscription, so resubscribing re-reads the database.
        return Observable.create(new Observable.OnSubscribe<List<ScheduleItem>>() {
            @Override
            public void call(Subscriber<? super List<ScheduleItem>> sub) {
                List<ScheduleItem> result = getScheduleFromDbSync(clubId, year, week);
                sub.onNext(result);
                sub.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get user schedule from db for two weeks starting from year and week
     *
     * @return list of schedule items
     */
    private List<ScheduleItem> getUserScheduleFromDbForTwoWeeks(int year, int week) {
        // Each week is sorted separately and the second is appended after the first. The combined
        // list is not sorted again.
        List<ScheduleItem> result = new ArrayList<>();
        result.addAll(getUserScheduleFromDb(year, week));
        DateTime date = getNextWeek(year, week);
        // The week-based year is read back from the shifted date, so week 52 or 53 rolls over to
        // week 1 of the next week-based year.
        result.addAll(getUserScheduleFromDb(date.getWeekyear(), date.getWeekOfWeekyear()));
        return result;
    }

    private DateTime getNextWeek(int year, int week) {
        // Starts from the current moment and swaps in the week-based year and week. The day of
        // week and time of day carry over from now, and callers read back only the week-based year
        // and week.
        return new DateTime().withWeekyear(year).withWeekOfWeekyear(week).weekOfWeekyear().addToCopy(1);
    }

    /**
     * Get user schedule for one week from database
     *
     * @return list of items
     */
    private List<ScheduleItem> getUserScheduleFromDb(int year, int week) {
        // Unlike the club query, this one matches booked rows of every club.
        List<ScheduleItem> result;
        try {
            List<ScheduleItem> items = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder()
                    .orderBy("date", true)
                    .where()
                    .eq("userItem", true)
                    .and()
                    .eq("year", year)
                    .and()
                    .eq("week", week)
                    .query();
            result = sortItems(items);
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Reads one row by id and fails with an error when it is absent. getItem and getItemDbFirst
     * rely on that error to choose their fallback.
     */
    public Observable<ScheduleItem> getItemFromDb(final long itemId) {
        return Observable.create(new Observable.OnSubscribe<ScheduleItem>() {
            @Override
            public void call(Subscriber<? super ScheduleItem> sub) {
                ScheduleItem result = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemId);
                if (result != null) {
                    sub.onNext(result);
                    sub.onCompleted();
                } else {
                    sub.onError(new Exception("item is not in the database"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Get user schedule from server and return list of items
     *
     * @return list of items
     */
    public Observable<List<ScheduleItem>> getUserSchedule(final int year, final int week) {
        // A modified answer replaces the booking flags and returns what the server sent. An
        // unmodified one is answered from the database for the requested week and the following
        // one.
        return ServerApi.getInstance().getUserSchedule(year, week)
                .map(response ->
                        response.isResourceModified ?
                                saveUserScheduleToDb(response.result, year, week, true) :
                                getUserScheduleFromDbForTwoWeeks(year, week))
                .onErrorResumeNext(throwable -> {
                    // Same fallback as getSchedule: cached rows when any exist, otherwise the
                    // original error.
                    List<ScheduleItem> result = getUserScheduleFromDbForTwoWeeks(year, week);
                    return result.isEmpty() ? Observable.error(throwable) : Observable.just(result);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces the whole set of booked rows with the server's list. notify controls only the call
     * to onScheduleChanged. UserScheduleChangedEvent is posted after the transaction in both
     * cases.
     */
    private List<ScheduleItem> saveUserScheduleToDb(UserScheduleJson schedule, final int year, final int week, boolean notify) {
        List<ScheduleItem> result = DatabaseUtils.callInTransaction(new Callable<List<ScheduleItem>>() {
            @Override
            public List<ScheduleItem> call() throws Exception {
                // Booked rows are unflagged, not deleted. Class rows loaded through getSchedule
                // survive and lose their booked state unless the server lists them again.
                clearUserSchedule();
                // No setSchedule call is made here, so every item is built as a fresh ScheduleItem
                // and written with createOrUpdate.
                ItemsProcessor processor = new ItemsProcessor(year, week);
                List<ScheduleItem> result = new ArrayList<>();
                // When schedules is null, every booking flag has already been cleared and an empty
                // list is returned.
                if (schedule.schedules != null) {
                    for (UserScheduleJson.ClubScheduleJson clubSchedule : schedule.schedules) {
                        // Entries without a club are skipped, since their items would have no club
                        // to reference.
                        if (clubSchedule.club != null) {
                            // One processor serves all clubs. Its trainer, workout, group and room
                            // caches carry over from club to club while the club reference
                            // changes.
                            Club club = getClub(clubSchedule.club.id);
                            processor.setClub(club);
                            // true, true: items are flagged as booked with the server's
                            // subscription id, and each is filed under the year and week of its
                            // own local date.
                            List<ScheduleItem> clubItems = processor.process(clubSchedule.schedule, true, true);
                            result.addAll(clubItems);
                        }
                    }

                    if (notify) {
                        onScheduleChanged();
                    }

                    result = sortItems(result);
                }

                return result;
            }

            private void clearUserSchedule() throws SQLException {
                RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
                List<ScheduleItem> oldItems = dao.queryBuilder().where().eq("userItem", true).query();
                for (ScheduleItem item : oldItems) {
                    item.setUserItem(false);
                    dao.update(item);
                }
            }
        });

        // Posted outside the transaction, after it has returned.
        EventBus.getDefault().post(new UserScheduleChangedEvent());
        return result;
    }

    /**
     * The same find-or-create as saveToDb's own getClub, available to the other transactions in
     * this class.
     */
    private Club getClub(long id) {
        RuntimeExceptionDao<Club, Long> dao = DatabaseHelper.getInstance().getClubDao();
        Club club = dao.queryForId(id);
        if (club == null) {
            club = new Club();
            club.setId(id);
            dao.create(club);
        }
        return club;
    }

    /**
     * The server registers the booking first, and only a successful response reaches the map. The
     * map marks the local row as booked and stores the subscription id that removeFromUserSchedule
     * later needs.
     */
    public Observable<ScheduleItem> addToUserSchedule(final long scheduleId) {
        return ServerApi.getInstance().addToUserSchedule(scheduleId)
                .map(new Func1<ServerResponse<AddToUserScheduleResponseJson>, ScheduleItem>() {
                    @Override
                    public ScheduleItem call(final ServerResponse<AddToUserScheduleResponseJson> response) {
                        ScheduleItem item = DatabaseUtils.callInTransaction(() -> {
                            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
                            ScheduleItem storedItem = dao.queryForId(scheduleId);
                            if (storedItem == null) {
                                // Thrown inside the transaction when the class row is not stored
                                // locally.
                                throw new Exception("ScheduleItem is not present in DB");
                            }
                            storedItem.setUserItem(true);
                            storedItem.setSubscriptionId(response.result.subscriptionId);
                            dao.update(storedItem);
                            return storedItem;
                        });

                        EventBus.getDefault().post(new OneUserScheduleItemChangedEvent());
                        // When no default club is set yet, ClubService makes the booked class's
                        // club the default.
                        ClubService.getInstance().setDefaultClubIfNotSet(item.getClub().getId());
                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The server cancels by subscriptionId while the local row is found by scheduleId, so both ids
     * must belong to the same booking.
     */
    public Observable<ScheduleItem> removeFromUserSchedule(final long scheduleId, final long subscriptionId) {
        return ServerApi.getInstance().removeFromUserSchedule(subscriptionId)
                .map(new Func1<Boolean, ScheduleItem>() {
                    @Override
                    public ScheduleItem call(Boolean aBoolean) {
                        ScheduleItem item = DatabaseUtils.callInTransaction(() -> {
                            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
                            ScheduleItem storedItem = dao.queryForId(scheduleId);
                            if (storedItem == null) {
                                throw new Exception("ScheduleItem is not present in DB");
                            }
                            // The stored subscription id is left in place; only the booked flag
                            // changes.
                            storedItem.setUserItem(false);
                            dao.update(storedItem);
                            return storedItem;
                        });

                        EventBus.getDefault().post(new OneUserScheduleItemChangedEvent());
                        return item;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Personal items are created only in the local database; nothing here calls the server.
     */
    public Observable<Void> addToPersonalSchedule(final long clubId, final String trainer, final DateTime date, final int repeatCount) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                boolean result = DatabaseUtils.callInTransaction(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // An unknown club makes the transaction return false, which the subscriber
                        // receives as an error.
                        Club club = DatabaseHelper.getInstance().getClubDao().queryForId(clubId);
                        if (club == null) {
                            return false;
                        }

                        RuntimeExceptionDao<PersonalScheduleItem, Long> dao = DatabaseHelper.getInstance().getPersonalScheduleDao();
                        // withZoneRetainFields keeps the wall-clock fields and relabels them as
                        // UTC, so 18:00 local is stored as 18:00 UTC. getPersonalSchedule converts
                        // its start date the same way, so the two line up.
                        DateTime utcDate = date.withZoneRetainFields(DateTimeZone.UTC);
                        // repeatCount 3 writes utcDate, utcDate plus 1 week and utcDate plus 2 weeks. Zero or a
                        // negative count writes nothing and still reports success.
                        for (int i = 0; i < repeatCount; i++) {
                            PersonalScheduleItem item = new PersonalScheduleItem(utcDate.getMillis(), trainer, club);
                            dao.create(item);
                            // Adding a week to the UTC copy keeps the same wall-clock time every
                            // week, with no daylight-saving shift.
                            utcDate = utcDate.weekOfWeekyear().addToCopy(1);
                        }

                        return true;
                    }
                });
                // Completion is signalled before the event is posted. onScheduleChanged below runs
                // on success and on failure alike.
                if (result) {
                    sub.onCompleted();
                    EventBus.getDefault().post(new PersonalScheduleChangedEvent());
                } else {
                    sub.onError(new Exception("Error while saving data"));
                }
                onScheduleChanged();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes by id and completes whether or not a row existed.
     */
    public Observable<Void> removeFromPersonalSchedule(final long itemId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> sub) {
                DatabaseHelper.getInstance().getPersonalScheduleDao().deleteById(itemId);
                sub.onCompleted();
                EventBus.getDefault().post(new PersonalScheduleChangedEvent());
                onScheduleChanged();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns every personal item at or after startDate, with no upper bound, ordered by stored
     * date.
     */
    public Observable<List<PersonalScheduleItem>> getPersonalSchedule(final long startDate) {
        return Observable.create(new Observable.OnSubscribe<List<PersonalScheduleItem>>() {
            @Override
            public void call(Subscriber<? super List<PersonalScheduleItem>> sub) {
                QueryBuilder<PersonalScheduleItem, Long> qb = DatabaseHelper.getInstance().getPersonalScheduleDao().queryBuilder();
                // startDate is read as an instant in the default zone and then relabelled as UTC,
                // matching how addToPersonalSchedule stores dates.
                DateTime startDateUtc = new DateTime(startDate).withZoneRetainFields(DateTimeZone.UTC);
                try {
                    List<PersonalScheduleItem> items = qb
                            .orderBy("date", true)
                            .where()
                            .ge("date", startDateUtc.getMillis())
                            .query();
                    sub.onNext(items);
                    sub.onCompleted();
                } catch (SQLException e) {
                    sub.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Starts NotificationService's rescheduling and hands its result to a SimpleRxSubscriber. The
     * caller does not wait for it to finish.
     */
    private void onScheduleChanged() {
        NotificationService.getInstance().scheduleNotification()
                .subscribe(new SimpleRxSubscriber());
    }

    /**
     * Refreshes the current week's bookings. The next alarm is set when this method is called,
     * before any subscription, so it is set even if the request later fails or is never
     * subscribed.
     */
    public Observable<Void> updateUserSchedule() {
        scheduleNextUserScheduleUpdate();
        WeekYear wy = WeekYear.getInstance(new DateTime());
        return ServerApi.getInstance().getUserSchedule(wy.year, wy.week)
                .flatMap(new Func1<ServerResponse<UserScheduleJson>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(ServerResponse<UserScheduleJson> response) {
                        // The save passes notify false because the notification rescheduling is
                        // returned as the observable, so the caller's completion waits for it.
                        if (response.isResourceModified) {
                            saveUserScheduleToDb(response.result, wy.year, wy.week, false);
                            return NotificationService.getInstance().scheduleNotification();
                        } else {
                            // Emits a single null, so subscribers still receive one item when
                            // nothing changed.
                            return Observable.just(null);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets a wake-up alarm that broadcasts to ScheduleReceiver. Request code 0 with
     * FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, so a new call replaces the
     * pending alarm instead of adding one. A random offset places the alarm somewhere inside a
     * window instead of at a fixed mark.
     */
    @SuppressLint("NewApi")
    public void scheduleNextUserScheduleUpdate() {
        Context context = MobiFitnessApplication.getInstance();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        DateTime time = TimeUtils.getDateWithoutSeconds(new DateTime());

        if (Config.updateUserScheduleFrequently()) {
            // start of next hour plus a random offset of up to 50 minutes
            int minuteOfHour = time.getMinuteOfHour();
            // Moves to the next full hour. At 14:37 it adds 23 minutes to reach 15:00. At 14:00 it
            // adds a full 60 and also gives 15:00, so the current hour's start is never chosen.
            time = time.minuteOfHour().addToCopy(60 - minuteOfHour);
            // The offset lies in [0, 50 minutes), so in the example above the alarm fires between
            // 15:00 and just under 15:50.
            int randomMillis = new Random().nextInt(50 * 60 * 1000);
            time = time.plusMillis(randomMillis);
        } else {
            // next 12:00 or 00:00 plus a random offset of up to 11 hours
            time = time.withMinuteOfHour(0);
            int hourOfDay = time.getHourOfDay();
            // Before noon the base is 12:00 today; from noon on it is 00:00 tomorrow. With an
            // offset under 11 hours, 09:15 gives an alarm in [12:00, 23:00) and 15:40 gives one in
            // [00:00, 11:00) the next day.
            if (hourOfDay < 12) {
                time = time.withHourOfDay(12);
            } else {
                time = time.withHourOfDay(0).dayOfMonth().addToCopy(1);    // 00:00 of next day
            }
            int randomMillis = new Random().nextInt(11 * 60 * 60 * 1000);
            time = time.plusMillis(randomMillis);
        }

        LogHelper.i(TAG, "set user schedule update at " + time);
        // From KitKat on, the system may deliver set late, so setExact is used there. Older
        // releases deliver set at the requested time.
        if (Config.hasKitKat()) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, time.getMillis(), pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, time.getMillis(), pendingIntent);
        }
    }

    /**
     * Writes an already modified item back on the IO thread and returns nothing. The deferral runs
     * the update at subscription, which happens at once here.
     */
    public void saveItem(final ScheduleItem item) {
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                DatabaseHelper.getInstance().getScheduleItemDao().update(item);
                return Observable.just(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber());
    }

    public Observable<ScheduleItem> getItem(long itemId) {
        // A modified answer is upserted and emitted. Otherwise, or on any error, the stored row is
        // read, and that read errors when the row is missing.
        return ServerApi.getInstance().getScheduleItem(itemId)
                .flatMap(itemResponse -> itemResponse.isResourceModified ? Observable.just(saveItemToDb(itemResponse.result)) : getItemFromDb(itemId))
                .onErrorResumeNext(throwable -> getItemFromDb(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ScheduleItem saveItemToDb(final ScheduleItemJson itemJson) {
        return DatabaseUtils.callInTransaction(new Callable<ScheduleItem>() {
            @Override
            public ScheduleItem call() throws Exception {
                // The no-argument constructor leaves year and week at zero. process does not read
                // them here because setDateFromJson is true.
                ItemsProcessor processor = new ItemsProcessor();
                Club club = getClub(itemJson.clubId);
                processor.setClub(club);
                // The stored row is reused, so its booking and pre-entry flags survive.
                ScheduleItem stored = DatabaseHelper.getInstance().getScheduleItemDao().queryForId(itemJson.id);
                processor.setSchedule(stored != null ? Collections.singletonList(stored) : Collections.emptyList());
                // userSchedule false leaves the booking flag as stored. The single input item
                // yields exactly one result, which get(0) reads.
                List<ScheduleItem> items = processor.process(Collections.singletonList(itemJson), false, true);
                return items.get(0);
            }
        });
    }

    /**
     * Tries the database first and asks the server only when the row is absent. getItem falls back
     * to the database again, so if both fail the caller gets the missing-row error.
     */
    public Observable<ScheduleItem> getItemDbFirst(final long itemId) {
        return getItemFromDb(itemId)
                .onErrorResumeNext(throwable -> getItem(itemId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Converts server JSON items into database rows for one club at a time within a single
     * transaction. Callers must call setClub before process or deleteOldItems, and setSchedule
     * before process when existing rows should be reused.
     */
    private class ItemsProcessor {
        /**
         * Previously stored items keyed by id. process removes each item it handles, so whatever
         * remains afterwards has no counterpart in the response.
         */
        Map<Long, ScheduleItem> schedule = new HashMap<>();
        /**
         * Per-run caches keyed by server id, so an entity seen many times in one response is
         * written once.
         */
        Map<Long, Room> rooms = new HashMap<>();
        Map<Long, Group> groups = new HashMap<>();
        Map<Long, Workout> workouts = new HashMap<>();
        Map<Long, Trainer> trainers = new HashMap<>();
        /**
         * Set by setClub. Every processed item and both deleteOldItems queries use it.
         */
        Club club;
        /**
         * Used as the week filter in deleteOldItems, and as each item's year and week when process
         * is not told to take them from the date.
         */
        int year;
        int weekOfYear;

        public ItemsProcessor() {

        }

        public ItemsProcessor(int year, int weekOfYear) {
            this.year = year;
            this.weekOfYear = weekOfYear;
        }

        public void setClub(Club club) {
            this.club = club;
        }

        /**
         * Upserts each JSON item and returns them in input order. Related entities go through the
         * caches first, so one trainer used by twenty classes is written once.
         */
        public List<ScheduleItem> process(List<ScheduleItemJson> items, boolean userSchedule, boolean setDateFromJson) throws Exception {
            List<ScheduleItem> result = new ArrayList<>(items.size());

            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
            for (ScheduleItemJson itemJson : items) {
                // Reusing the stored object keeps fields this method never sets, such as the
                // booking flag when userSchedule is false. Removing it from the map marks it as
                // still present on the server.
                ScheduleItem item = schedule.remove(itemJson.id);
                if (item == null) {
                    item = new ScheduleItem();
                }
                item.setId(itemJson.id);
                item.setDate(itemJson.getDate());
                item.setNote(itemJson.note);
                if (setDateFromJson) {
                    // Year and week come from the item's date in the device's zone, via WeekYear.
                    WeekYear wy = WeekYear.getInstance(item.getDateInCurrentTimeZone());
                    item.setYear(wy.year);
                    item.setWeek(wy.week);
                } else {
                    item.setYear(year);
                    item.setWeek(weekOfYear);
                }
                // This sets the booked flag but never clears it, so a plain schedule refresh does
                // not unbook a class.
                if (userSchedule) {
                    item.setSubscriptionId(itemJson.subscriptionId);
                    item.setUserItem(true);
                }
                item.setClub(club);
                item.setTrainer(saveTrainer(itemJson.trainer));
                // The group is saved before the workout because the workout stores a reference to
                // it. Through the workout cache, the group seen with the first occurrence of a
                // workout id is kept for the rest of the run.
                Group group = saveGroup(itemJson.group);
                item.setWorkout(saveWorkout(itemJson.workout, group));
                item.setRoom(saveRoom(itemJson.room));
                item.setChange(saveChange(itemJson.change));

                item.setNew(itemJson.isNew);
                item.setCommercial(itemJson.commercial);
                item.setPreEntry(itemJson.preEntry);

                item.setDuration(itemJson.duration);
                item.setPreEntryStartDate(itemJson.getPreEntryStartDate());
                item.setPreEntryEndDate(itemJson.getPreEntryEndDate());

                // createOrUpdate inserts or overwrites by id, so a row written by another path is
                // replaced with this item's fields.
                dao.createOrUpdate(item);
                result.add(item);
            }

            return result;
        }

        /**
         * A later item with the same id replaces an earlier one in the map.
         */
        public void setSchedule(List<ScheduleItem> oldSchedule) {
            for (ScheduleItem scheduleItem : oldSchedule) {
                schedule.put(scheduleItem.getId(), scheduleItem);
            }
        }

        /**
         * Deletes every row from setSchedule that process did not consume. Calling it before
         * process would delete the whole old schedule.
         */
        public void deleteLeftScheduleItems() {
            RuntimeExceptionDao<ScheduleItem, Long> dao = DatabaseHelper.getInstance().getScheduleItemDao();
            for (ScheduleItem item : schedule.values()) {
                dao.delete(item);
            }
        }

        /**
         * Removes this club's unbooked rows from older weeks and years. It reads club, year and
         * weekOfYear, so setClub must come first.
         */
        public void deleteOldItems() throws SQLException {
            // delete all items which older 2 weeks; booked ones stay, as a 304 for the user
            // schedule answers from them
            DeleteBuilder<ScheduleItem, Long> db = DatabaseHelper.getInstance().getScheduleItemDao().deleteBuilder();
            db.where()
                    .eq("club_id", club)
                    .and()
                    .eq("year", year)
                    .and()
                    .le("week", weekOfYear - 2)
                    .and().eq("userItem", false);
            db.delete();

            // delete all items from previous years
            if (weekOfYear >= 2) {
                // Skipped when weekOfYear is 0 or 1, so rows from earlier years stay while the
                // first week of a year is loaded. From week 2 on, every earlier year is cleared,
                // not only the previous one.
                db = DatabaseHelper.getInstance().getScheduleItemDao().deleteBuilder();
                db.where()
                        .eq("club_id", club)
                        .and()
                        .le("year", year - 1)
                        .and().eq("userItem", false);
                db.delete();
            }
        }

        /**
         * Returns null for a missing trainer. The first time a trainer id appears, the trainer is
         * copied, linked to the current club and written. Later appearances return the cached
         * object without touching the database.
         */
        private Trainer saveTrainer(TrainerJson trainerJson) {
            if (trainerJson == null) {
                return null;
            }

            // Looked up by the JSON id and cached under the copied trainer's id, so the two must
            // agree for the cache to hit.
            Trainer trainer = trainers.get(trainerJson.id);

            if (trainer == null) {
                trainer = new Trainer();
                ServicesHelper.copyTrainerFields(trainerJson, trainer);

                saveTrainerClubConnection(trainerJson);

                DatabaseHelper.getInstance().getTrainerDao().createOrUpdate(trainer);

                trainers.put(trainer.getId(), trainer);
            }

            return trainer;
        }

        /**
         * Queries first, so the trainer-club link row is created only when missing. A SQLException
         * is printed and swallowed and does not abort the surrounding transaction.
         */
        private void saveTrainerClubConnection(TrainerJson trainer) {
            RuntimeExceptionDao<TrainerClubChain, Long> dao = DatabaseHelper.getInstance().getTrainerClubDao();
            TrainerClubChain conn;
            try {
                conn = dao.queryBuilder()
                        .where()
                        .eq("clubId", club.getId())
                        .and()
                        .eq("trainerId", trainer.id)
                        .queryForFirst();
                if (conn == null) {
                    conn = new TrainerClubChain(trainer.id, club.getId());
                    dao.create(conn);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Null JSON gives null. ServicesHelper copies the fields, and the group is attached before
         * the single write for this id.
         */
        private Workout saveWorkout(WorkoutJson workoutJson, Group group) {
            if (workoutJson == null) {
                return null;
            }

            Workout workout = workouts.get(workoutJson.id);

            if (workout == null) {
                workout = new Workout();

                ServicesHelper.copyWorkoutFields(workoutJson, workout);

                workout.setGroup(group);

                DatabaseHelper.getInstance().getWorkoutDao().createOrUpdate(workout);

                workouts.put(workout.getId(), workout);
            }

            return workout;
        }

        /**
         * Checks the cache, otherwise creates the room. Only id and title are copied, and each id
         * is written once per run.
         */
        private Room saveRoom(RoomJson roomJson) {
            if (roomJson == null) {
                return null;
            }

            Room room = rooms.get(roomJson.id);

            if (room == null) {
                room = new Room();
                room.setId(roomJson.id);
                room.setTitle(roomJson.title);

                DatabaseHelper.getInstance().getRoomDao().createOrUpdate(room);

                rooms.put(room.getId(), room);
            }

            return room;
        }

        /**
         * The same per-run caching as saveRoom, applied to groups.
         */
        private Group saveGroup(GroupJson groupJson) {
            if (groupJson == null) {
                return null;
            }

            Group group = groups.get(groupJson.id);

            if (group == null) {
                group = new Group();
                group.setId(groupJson.id);
                group.setTitle(groupJson.title);

                DatabaseHelper.getInstance().getGroupDao().createOrUpdate(group);

                groups.put(group.getId(), group);
            }

            return group;
        }

        /**
         * A null or invalid change yields null, which clears the item's change reference. Changes
         * are not cached, so each one is written, while its trainer and workout reuse the run's
         * caches.
         */
        private ScheduleChange saveChange(ScheduleChangeJson changeJson) {
            if (changeJson == null || !changeJson.isValid()) {
                return null;
            }

            ScheduleChange change = new ScheduleChange();
            change.setId(changeJson.id);
            change.setType(changeJson.getType());
            change.setTitle(changeJson.title);
            change.setDate(changeJson.getDate());
            change.setNote(changeJson.note);
            change.setPublishDate(changeJson.getPublishDate());
            change.setTrainer(saveTrainer(changeJson.trainer));
            // saveGroup runs first because the workout it passes into needs the group.
            change.setWorkout(saveWorkout(changeJson.workout, saveGroup(changeJson.group)));

            DatabaseHelper.getInstance().getScheduleChangeDao().createOrUpdate(change);

            return change;
        }
    }
}
