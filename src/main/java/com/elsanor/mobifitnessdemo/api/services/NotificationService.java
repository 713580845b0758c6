/*
 * Builds local workout reminders from the schedule tables, posts the ones that are due, and keeps
 * one AlarmManager alarm set for the next one; it also syncs user notifications from the server.
 * scheduleNotification and showNextNotification both call getNotifications for a sorted list of
 * pending items, then showNotifications for a short window, then scheduleNextNotification. Calls
 * share state through Prefs: the stored next alarm time, the date of the last shown item, and a
 * notification id counter. getNotifications must set mDefaultClubId before any schedule
 * PendingIntent is built. getServerNotifications caches server items in the database, updates the
 * unread count and posts UnreadNotificationCountChangedEvent.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.database.fieldtype.ScheduleChangeType;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.iterables.Iterables;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton reached through getInstance; local rebuilds run on mScheduler and deliver
 * their result on the main thread.
 */
public class NotificationService {

    /**
     * Length of one display window: a pass shows items dated in [start, start + 2 min) and arms
     * the alarm for the first item at or after the window's end.
     */
    private static final long NOTIFICATIONS_INTERVAL = 2 * 60 * 1000; // 2 minutes in ms;
    /**
     * Tolerance for clock jumps: a gap of more than 4 minutes between the wall clock and a stored
     * time means the clock moved or an alarm was missed.
     */
    private static final long MANUAL_TIME_CHANGE_DETECTION_INTERVAL = 4 * 60 * 1000; // 4 minutes in ms;
    private static final String TAG = LogHelper.getTag(NotificationService.class);
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static NotificationService sInstance;

    /**
     * Schedulers.newThread gives each subscription its own thread, so database reads and alarm
     * setup stay off the main thread.
     */
    private final Scheduler mScheduler = Schedulers.newThread();
    private final AlarmManager mAlarmManager;
    private final Context mContext;
    /**
     * Written by getNotifications and read by getScheduleActivityIntent when day and personal
     * notifications build their tap intents.
     */
    private long mDefaultClubId;

    /**
     * Uses the application context, so the instance does not hold on to any Activity.
     */
    public NotificationService() {
        mContext = MobiFitnessApplication.getInstance();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static synchronized NotificationService getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationService();
        }
        return sInstance;
    }

    /**
     * Cold Observable: nothing runs until it is subscribed. It emits no items, only completion or
     * the SQLException from the database queries.
     */
    public Observable<Void> scheduleNotification() {
        return Observable.<Void>create(subscriber -> {
            LogHelper.d(TAG, "scheduleNotification");
            long currentTime = System.currentTimeMillis();
            if (currentTime - getNextNotificationTime() > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
                // if this is initial notification, we need to reset it because it will
                // be less than current time which will generate notifications for past
                Prefs.putLong(R.string.pref_next_notification_time, currentTime);
            }
            resetLastNotificationTimeIfTimeChangedManually(currentTime);

            // Example: stored next time 10:03 and now 10:05 (2 min gap, so no reset). The pass
            // starts at 10:03 and shows items dated in [10:03, 10:07), so an alarm delayed by two
            // minutes does not lose its items.
            long notificationTime = Math.min(currentTime, getNextNotificationTime());
            // A zero start would open the window at the epoch, so the current time is used
            // instead.
            if (notificationTime == 0) {
                notificationTime = currentTime;
            }
            try {
                // The list is sorted ascending and holds only items dated at or after
                // notificationTime.
                List<BaseNotification> notifications = getNotifications(notificationTime);
                showNotifications(notifications, notificationTime, currentTime + NOTIFICATIONS_INTERVAL);
                // Uses the same snapshot as the display step. Items inside the window just shown
                // are skipped because only dates at or after its end qualify.
                scheduleNextNotification(notifications, currentTime + NOTIFICATIONS_INTERVAL);
                subscriber.onCompleted();
            } catch (SQLException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(mScheduler).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * setExact exists only from API 19; the call is guarded by Config.hasKitKat.
     */
    @SuppressLint("NewApi")
    private void scheduleNextNotification(List<BaseNotification> notifications, long minTime) {
        // Clears the earlier alarm before deciding on a new one, so only one alarm is pending and
        // none stays set when nothing qualifies.
        mAlarmManager.cancel(AlarmReceiver.getAlarmIntent(0));

        long nextTime = 0;
        BaseNotification next = null;
        // The list is sorted ascending, so the first date at or after minTime is the earliest;
        // break stops there.
        for (BaseNotification notification : notifications) {
            long date = notification.getDate();
            if (date >= minTime) {
                nextTime = date;
                next = notification;
                break;
            }
        }
        // nextTime stays 0 when no item qualifies. In that case no alarm is set and the stored
        // next time is left as it was.
        if (nextTime > 0) {
            LogHelper.d(TAG, "next notification set for " + formatDateForLogging(nextTime) + "  " + next.getClass().getSimpleName());
            if (next instanceof ItemNotification) {
                ScheduleItem item = ((ItemNotification)next).item;
                // Converts the club's offset from milliseconds to hours for the log only, e.g.
                // 10800000 gives 3.0.
                float diff = item.getClub().getTimeZone() / (1000f * 60 * 60);
                LogHelper.d(TAG, "next, club time zone = " + item.getClub().getTimeZone() + "      " + item.getClub().getDateTimeZone() + "     " + diff);
                LogHelper.d(TAG, "next, item time (ignore time zone) = " + item.getDateAccountingForChangeInCurrentTimeZone());
            }

            // showNextNotification compares its argument with this stored value and ignores alarms
            // whose time no longer matches.
            Prefs.putLong(R.string.pref_next_notification_time, nextTime);
            PendingIntent pendingIntent = AlarmReceiver.getAlarmIntent(nextTime);
            // From KitKat on, plain set may be batched and delivered late, so setExact is used to
            // fire at the item's minute.
            if (Config.hasKitKat()) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
            }
        } else {
            LogHelper.d(TAG, "no notifications to schedule");
        }
    }

    /**
     * Class items are loaded from the start of minTime's day, not from minTime. This keeps day
     * summaries and early reminders whose workouts come later in the day. The final loop then
     * drops every entry dated before minTime.
     */
    private List<BaseNotification> getNotifications(long minTime) throws SQLException {
        long dayStart = TimeUtils.getDayStart(minTime);
        List<ScheduleItem> scheduleItems = getUserSchedule(dayStart);
        // withZoneRetainFields keeps the local wall-clock fields but reinterprets them as UTC.
        // Example: local midnight at UTC+3 becomes 00:00 UTC of the same date, which matches how
        // the date column is stored.
        DateTime time = new DateTime(dayStart).withZoneRetainFields(DateTimeZone.UTC);
        List<PersonalScheduleItem> personalItems = DatabaseHelper.getInstance().getPersonalScheduleDao().queryBuilder()
                .orderBy("date", true)
                .where().ge("date", time.getMillis())
                .query();
        // Must be set before any schedule intent is built. getScheduleActivityIntent reads it.
        mDefaultClubId = getDefaultClubId();

        List<BaseNotification> notifications = new ArrayList<>();
        notifications.addAll(getItemNotifications(scheduleItems));
        notifications.addAll(getDayNotifications(scheduleItems, personalItems));
        notifications.addAll(getPersonalNotifications(personalItems));
        notifications.addAll(getPreEntryReminderNotifications(minTime));
        // Ascending order is required: showNotifications moves the last shown date forward item by
        // item, and scheduleNextNotification takes the first match.
        Collections.sort(notifications, (lhs, rhs) -> {
            return Utils.compareLong(lhs.getDate(), rhs.getDate());
        });

        // Removes entries whose show time has passed even when the workout itself is still ahead,
        // e.g. a 30-minute reminder for an 18:00 class once minTime is 17:45.
        Iterator<BaseNotification> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDate() < minTime) {
                iterator.remove();
            }
        }

        return notifications;
    }

    /**
     * Loads every user item and filters in memory, because the cutoff uses the date after changes,
     * which the stored date column does not hold.
     */
    private List<ScheduleItem> getUserSchedule(long minTime) throws SQLException {
        List<ScheduleItem> result = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder()
                .orderBy("date", true)
                .where().eq("userItem", true)
                .query();

        // dates are saved in UTC time zone, so compare with real date (accounting for change) to prevent
        // filtering out node that are past UTC time, but in current time zone still are valid time
        Iterator<ScheduleItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getRealDateAccountingForChange().getMillis() < minTime) {
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Returns the club flagged as the user's default, otherwise the first club, or 0 when the
     * table is empty.
     */
    private long getDefaultClubId() {
        List<Club> clubs = DatabaseHelper.getInstance().getClubDao().queryForAll();
        for (Club club : clubs) {
            if (club.isDefaultUserClub()) {
                return club.getId();
            }
        }
        return clubs.isEmpty() ? 0 : clubs.get(0).getId();
    }

    /**
     * A negative interval means the before-workout setting is off, so the list is empty. Cancelled
     * items never get a reminder.
     */
    private List<BaseNotification> getItemNotifications(List<ScheduleItem> items) throws SQLException {
        long interval = getIntervalBeforeWorkout();
        List<BaseNotification> notifications = new ArrayList<>();
        if (interval >= 0) {
            for (ScheduleItem item : items) {
                if (item.getChange() == null || item.getChange().getType() != ScheduleChangeType.CANCELED) {
                    notifications.add(new ItemNotification(item, interval));
                }
            }
        }
        return notifications;
    }

    /**
     * Groups class and personal items into one summary per local calendar day. When the same-day
     * setting is off it returns an empty list.
     */
    private Collection<DayNotification> getDayNotifications(List<ScheduleItem> scheduleItems,
                                                            List<PersonalScheduleItem> personalItems) {
        if (!Prefs.getBoolean(R.string.pref_notification_on_same_day)) {
            return new ArrayList<>();
        }
        Map<Long, DayNotification> result = new HashMap<>();
        // A setting value of 1 means the summary is shown on the workout day itself; any other
        // value means the evening before.
        boolean isToday = Prefs.getInt(R.string.pref_notification_same_day_or_yesterday) == 1;
        DateTime dayNotificationTime = Prefs.getDayNotificationTime();

        for (ScheduleItem item : scheduleItems) {
            if (item.getChange() == null || item.getChange().getType() != ScheduleChangeType.CANCELED) {
                // The key is local midnight, so items on the same local date share one
                // DayNotification even when their UTC dates differ.
                long date = TimeUtils.getDayStartInCurrentTimeZone(item.getRealDateAccountingForChange()).getMillis();
                DayNotification notification = result.get(date);
                if (notification == null) {
                    // The show time is computed once, when a day is first seen; later items for
                    // that day reuse it.
                    notification = new DayNotification(isToday, getDayNotificationTime(isToday, date, dayNotificationTime));
                    result.put(date, notification);
                }
                notification.addItem(new DayItem(item, null));
            }
        }

        for (PersonalScheduleItem item : personalItems) {
            long date = TimeUtils.getDayStartInCurrentTimeZone(item.getRealDate()).getMillis();
            DayNotification notification = result.get(date);
            if (notification == null) {
                notification = new DayNotification(isToday, getDayNotificationTime(isToday, date, dayNotificationTime));
                result.put(date, notification);
            }
            notification.addItem(new DayItem(null, item));
        }

        // Returns the map values in HashMap order; getNotifications sorts them afterwards.
        return Stream.of(result.values())
                .filter(value -> !value.isEmpty())
                .collect(Collectors.toList());
    }


    /**
     * Example: dateMillis is day D at 00:00 and the configured time is 20:30. Same-day mode gives
     * D 20:30; otherwise the result is D-1 20:30.
     */
    private long getDayNotificationTime(boolean isToday, long dateMillis, DateTime dayNotificationTime) {
        DateTime time = new DateTime(dateMillis)
                .withHourOfDay(dayNotificationTime.getHourOfDay())
                .withMinuteOfHour(dayNotificationTime.getMinuteOfHour());
        if (!isToday) {
            // Joda's addToCopy on dayOfMonth rolls across month and year boundaries, so the first
            // of a month goes back to the previous month's last day.
            time = time.dayOfMonth().addToCopy(-1);
        }
        return time.getMillis();
    }

    /**
     * Summary for one local day; date is when it is shown, not when a workout starts.
     */
    class DayNotification extends BaseNotification{
        final List<DayItem> items = new ArrayList<>();
        final boolean today;
        final long date;

        private DayNotification(boolean today, long date) {
            this.today = today;
            this.date = date;
        }

        public void addItem(DayItem item) {
            items.add(item);
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public long getDate() {
            return date;
        }

        @Override
        public List<Notification> getNotifications() {
            // Adds a pre-entry-required notice for each class item that needs one. Personal
            // entries (item is null) get none. The summary comes last.
            List<Notification> result = new ArrayList<>();
            for (DayItem item : items) {
                if (item.item != null && shouldShowPreEntryRequiredNotification(item.item)) {
                    result.add(getPreEntryRequiredNotification(item.item));
                }
            }
            result.add(getDayNotification());
            return result;
        }

        private Notification getDayNotification() {
            String title = mContext.getString(today ?
                    R.string.notification_today_workouts_title : R.string.notification_tomorrow_workouts_title);

            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentIntent(getScheduleActivityIntent())
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);

            // One item shows its own line. Several items get an InboxStyle with one line per item,
            // and the plural count becomes both the summary text and the collapsed text.
            if (items.size() == 1) {
                builder.setContentText(getWorkoutText(items.get(0)));
            } else {
                // Example: 3 items picks the plural form of R.plurals.workouts for quantity 3,
                // with 3 as the format argument.
                String text = mContext.getResources().getQuantityString(R.plurals.workouts, items.size(), items.size());
                builder.setContentText(getWorkoutText(items.get(0)));
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                for (DayItem item : items) {
                    style.addLine(getWorkoutText(item));
                }
                style.setBigContentTitle(title)
                        .setSummaryText(text);
                builder.setContentText(text)
                        .setStyle(style);
            }

            return builder.build();
        }

        private String getWorkoutText(DayItem item) {
            return mContext.getString(R.string.notification_day_workouts_item,
                    item.getDate().toString(DateTimeFormat.shortTime()),
                    item.getName());
        }
    }

    /**
     * Exactly one of item and personalItem is non-null, as getDayNotifications builds them;
     * getDate and getName branch on that.
     */
    private class DayItem {
        public final ScheduleItem item;
        public final PersonalScheduleItem personalItem;

        private DayItem(ScheduleItem item, PersonalScheduleItem personalItem) {
            this.item = item;
            this.personalItem = personalItem;
        }

        public DateTime getDate() {
            return item != null ? item.getDateAccountingForChangeInCurrentTimeZone() : personalItem.getDateInCurrentTimeZone();
        }

        public String getName() {
            return item != null ? item.getWorkoutNameAccountingForChange() : mContext.getString(R.string.personal_workout);
        }
    }

    /**
     * Same interval rule as class reminders, but personal items have no cancellation check.
     */
    private List<BaseNotification> getPersonalNotifications(List<PersonalScheduleItem> items) throws SQLException {
        long interval = getIntervalBeforeWorkout();
        List<BaseNotification> notifications = new ArrayList<>();
        if (interval >= 0) {
            for (PersonalScheduleItem item : items) {
                notifications.add(new PersonalItemNotification(item, interval));
            }
        }
        return notifications;
    }

    /**
     * Returns reminders that fire when pre-entry opens. It returns an empty list unless the cached
     * franchise settings enable pre-entry.
     */
    private List<BaseNotification> getPreEntryReminderNotifications(long minTime) throws SQLException {
        if (!SettingsService.getInstance().getSettingsFromCache().getFranchise().isPreEntryEnabled()) {
            return new ArrayList<>();
        }

        List<ScheduleItem> items = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder()
                .orderBy("date", true)
                .where().eq("preEntry", true)
                .query();
        // Drops items whose class start has already passed, using the start date after changes.
        items = Stream.of(items)
                .filter(item -> item.getRealDateAccountingForChange().getMillis() >= minTime)
                .collect(Collectors.toList());

        List<BaseNotification> result = new ArrayList<>();
        for (ScheduleItem item : items) {
            // Keeps user items or items flagged to announce pre-entry, and only while the opening
            // is strictly after minTime.
            if ((item.isUserItem() || item.shouldNotifyPreEntryStarted())
                    && minTime < item.getPreEntryRealStartDate().getMillis()) {
                result.add(new PreEntryReminderNotification(item));
            }
        }

        return result;
    }

    /**
     * Handles the alarm for notificationTime. A partial wake lock keeps the CPU running until the
     * async chain completes or fails; both subscriber callbacks release it.
     */
    public void showNextNotification(long notificationTime) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wl.acquire();

        LogHelper.d(TAG, "showNextNotification for time " + formatDateForLogging(notificationTime));

        Observable.<Void>create(subscriber -> {
            // Only the alarm matching the stored next time does any work. Any other time belongs
            // to an alarm that has been replaced, and the chain completes at once.
            if (notificationTime == getNextNotificationTime()) {
                long currentTime = System.currentTimeMillis();
                // Example: alarm set for 09:00 but delivered at 09:10 after a clock change. The 10
                // min gap is over 4, so scheduling starts again from now. The outer chain
                // completes immediately, which releases the wake lock before that rebuild
                // finishes.
                if (currentTime - notificationTime > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
                    // time was changed too much into the future, we need to reschedule notifications for current time
                    scheduleNotification().subscribe(new SimpleRxSubscriber<>());
                    subscriber.onCompleted();
                } else {
                    // Here the alarm time stands in for the current time, so a clock set back
                    // resets the last shown date to the alarm time.
                    resetLastNotificationTimeIfTimeChangedManually(notificationTime);
                    try {
                        List<BaseNotification> notifications = getNotifications(notificationTime);
                        // The window is anchored at the alarm time, not the wall clock, so a
                        // slightly late wakeup still shows every item due from that time.
                        showNotifications(notifications, notificationTime, notificationTime + NOTIFICATIONS_INTERVAL);
                        scheduleNextNotification(notifications, notificationTime + NOTIFICATIONS_INTERVAL);
                        subscriber.onCompleted();
                    } catch (SQLException e) {
                        subscriber.onError(e);
                    }
                }
            } else {
                subscriber.onCompleted();
            }
        }).subscribeOn(mScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxSubscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        wl.release();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        wl.release();
                    }
                });
    }

    private String formatDateForLogging(long time) {
        return new DateTime(time).toString();
    }

    /**
     * The private constructor lets only classes nested in NotificationService extend it. getDate
     * is when the entry should be shown, and getNotifications builds what is posted then.
     */
    abstract static class BaseNotification {
        private BaseNotification() {}

        public abstract long getDate();
        public abstract List<Notification> getNotifications();
    }

    /**
     * Reminder shown a fixed interval before a class item; e.g. a start of 18:00 with a 30-minute
     * interval gives 17:30.
     */
    private class ItemNotification extends BaseNotification{
        final ScheduleItem item;
        final long interval;

        private ItemNotification(ScheduleItem item, long interval) {
            this.item = item;
            this.interval = interval;
        }

        @Override
        public long getDate() {
            return item.getRealDateAccountingForChange().getMillis() - interval;
        }

        @Override
        public List<Notification> getNotifications() {
            List<Notification> result = new ArrayList<>();
            // When day summaries are on, DayNotification already carries the pre-entry-required
            // notice, so it is added here only when they are off.
            if (!Prefs.getBoolean(R.string.pref_notification_on_same_day) &&
                    shouldShowPreEntryRequiredNotification(item)) {
                result.add(getPreEntryRequiredNotification(item));
            }
            result.add(getNotification());
            return result;
        }

        private Notification getNotification() {
            // A missing room gives an empty string, so the title reads "Name ()".
            final String room = item.getRoom() != null ? item.getRoom().getTitle() : "";
            String title = item.getWorkoutNameAccountingForChange() + " (" + room + ")";
            String text;
            // Interval 0 is the "at start" setting, so the text says the workout has begun instead
            // of giving a lead time.
            if (interval == 0) {
                text = mContext.getString(R.string.notification_workout_started_text,
                        item.getWorkoutNameAccountingForChange(), room);
            } else {
                text = mContext.getString(R.string.notification_before_workout_text,
                        getWorkoutTimeInterval(interval), item.getWorkoutNameAccountingForChange(), room);
            }
            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleItemIntent(item))
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.setBigContentTitle(title)
                    .bigText(text);
            builder.setStyle(style);

            return builder.build();
        }
    }

    /**
     * Fires when the item's pre-entry opens and leads to that item's screen.
     */
    private class PreEntryReminderNotification extends BaseNotification {

        ScheduleItem item;

        public PreEntryReminderNotification(ScheduleItem item) {
            this.item = item;
        }

        @Override
        public long getDate() {
            return item.getPreEntryRealStartDate().getMillis();
        }

        @Override
        public List<Notification> getNotifications() {
            String title = mContext.getString(R.string.default_notification_title);
            String text = mContext.getString(R.string.notification_pre_entry_opened,
                    item.getWorkout().getTitle(), item.getClub().getTitle());
            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleItemIntent(item))
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.setBigContentTitle(title)
                    .bigText(text);
            builder.setStyle(style);
            return Collections.singletonList(builder.build());
        }
    }

    /**
     * Reminder before a personal workout. Its tap intent opens the schedule for mDefaultClubId, so
     * it depends on getNotifications having set that field.
     */
    private class PersonalItemNotification extends BaseNotification {
        final PersonalScheduleItem item;
        final long interval;

        private PersonalItemNotification(PersonalScheduleItem item, long interval) {
            this.item = item;
            this.interval = interval;
        }

        @Override
        public long getDate() {
            return item.getRealDate().getMillis() - interval;
        }

        @Override
        public List<Notification> getNotifications() {
            String title = mContext.getString(R.string.notification_personal_workout_title);
            String text;
            if (interval == 0) {
                text = mContext.getString(R.string.notification_personal_workout_started_text, item.getTrainer());
            } else {
                text =  mContext.getString(R.string.notification_before_personal_workout_text,
                        getWorkoutTimeInterval(interval), item.getTrainer());
            }
            NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(getScheduleActivityIntent())
                    .setSound(Utils.getNotificationSoundUri())
                    .setAutoCancel(true);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.setBigContentTitle(title)
                    .bigText(text);
            builder.setStyle(style);

            return Collections.singletonList(builder.build());
        }
    }

    /**
     * Whole hours from one hour up, otherwise whole minutes; the division truncates. Examples: 2 h
     * gives 2 hours, 30 min gives 30 minutes, 90 min gives 1 hour.
     */
    private String getWorkoutTimeInterval(long timeInterval) {
        if (timeInterval >= DateUtils.HOUR_IN_MILLIS) {
            int hours = (int) (timeInterval / DateUtils.HOUR_IN_MILLIS);
            return mContext.getResources().getQuantityString(R.plurals.hours, hours, hours);
        } else {
            int minutes = (int) (timeInterval / DateUtils.MINUTE_IN_MILLIS);
            return mContext.getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        }
    }

    /**
     * If the last shown date is more than 4 minutes ahead of the wall clock, the clock moved back.
     * The date is reset to currentTime so the strict after-last-shown check in showNotifications
     * does not hide due items. Example: last shown 12:00 with the clock set back to 11:00.
     */
    private void resetLastNotificationTimeIfTimeChangedManually(long currentTime) {
        long lastNotificationTime = Prefs.getLong(R.string.pref_last_shown_notification_time);
        if (lastNotificationTime - System.currentTimeMillis() > MANUAL_TIME_CHANGE_DETECTION_INTERVAL) {
            LogHelper.d(TAG, "reset last notification time to " + formatDateForLogging(currentTime));
            Prefs.putLong(R.string.pref_last_shown_notification_time, currentTime);
        }
    }

    private long getNextNotificationTime() {
        return Prefs.getLong(R.string.pref_next_notification_time);
    }

    /**
     * An item is posted only if its date lies in [currentTime, maxTime) and is strictly after the
     * last shown date. A second item with the same date as one just posted is therefore not
     * posted.
     */
    private void showNotifications(List<BaseNotification> notifications, long currentTime, long maxTime) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        long lastShown = Prefs.getLong(R.string.pref_last_shown_notification_time);
        for (BaseNotification item : notifications) {
            if (item.getDate() >= currentTime && item.getDate() < maxTime && item.getDate() > lastShown) {
                for (Notification notification : item.getNotifications()) {
                    // Each Android notification takes a fresh id from the Prefs counter, so a new
                    // one never replaces an earlier one still on screen.
                    manager.notify(Prefs.getAndIncrementNotificationId(), notification);
                }
                // Moving the last shown date forward per item depends on the list being sorted
                // ascending; it also stops a repeated pass from posting the same items twice.
                Prefs.putLong(R.string.pref_last_shown_notification_time, item.getDate());
            }
        }
    }

    /**
     * Tells the user the class needs pre-entry; tapping it opens that item's screen.
     */
    private Notification getPreEntryRequiredNotification(ScheduleItem item) {
        String title = mContext.getString(R.string.default_notification_title);
        String text = mContext.getString(R.string.notification_pre_entry_required, item.getWorkout().getTitle());
        NotificationCompat.Builder builder = Utils.createNotificationWithIcons(mContext)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(getScheduleItemIntent(item))
                .setSound(Utils.getNotificationSoundUri())
                .setAutoCancel(true);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(title)
                .bigText(text);
        builder.setStyle(style);
        return builder.build();
    }

    /**
     * True when the franchise allows pre-entry, the item requires it, and the pre-entry period is
     * either unlimited or has not ended yet. The end is checked against the wall clock at build
     * time.
     */
    private boolean shouldShowPreEntryRequiredNotification(ScheduleItem item) {
        DateTime now = new DateTime();
        return SettingsService.getInstance().getSettingsFromCache().getFranchise().isPreEntryEnabled() &&
                item.isPreEntry() &&
                (!item.isPreEntryTimeLimited() || now.isBefore(item.getPreEntryRealEndDate()));
    }

    /**
     * Maps the stored setting index to a lead time: 0 is off (-1), 1 is at start (0), and 2 to 6
     * give 10 min, 30 min, 1 h, 2 h and 3 h. Any other index throws.
     */
    private long getIntervalBeforeWorkout() {
        switch (Prefs.getInt(R.string.pref_notification_before_workout)) {
            case 0: return -1;
            case 1: return 0;
            case 2: return DateUtils.MINUTE_IN_MILLIS * 10;
            case 3: return DateUtils.MINUTE_IN_MILLIS * 30;
            case 4: return DateUtils.HOUR_IN_MILLIS;
            case 5: return DateUtils.HOUR_IN_MILLIS * 2;
            case 6: return DateUtils.HOUR_IN_MILLIS * 3;
            default: throw new RuntimeException();
        }
    }

    /**
     * The back stack puts the schedule for the item's club under the item screen, so Back from the
     * item lands on the schedule.
     */
    private PendingIntent getScheduleItemIntent(ScheduleItem item) {
        Intent itemIntent = new Intent(mContext, ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(item.getId()));
        Intent scheduleIntent = new Intent(mContext, ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(item.getClub().getId()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext)
                .addNextIntent(scheduleIntent)
                .addNextIntent(itemIntent);
        // PendingIntents differing only in extras count as equal, so a distinct request code from
        // the counter keeps FLAG_UPDATE_CURRENT from overwriting another notification's extras.
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the schedule for mDefaultClubId, which getNotifications sets before any notification
     * is built.
     */
    private PendingIntent getScheduleActivityIntent() {
        Intent intent = new Intent(mContext, ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(mDefaultClubId, true));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext)
                .addNextIntent(intent);
        return stackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The local copy of the type is stored only after the server call emits, via doOnNext. The
     * request runs on the io scheduler and the result arrives on the main thread.
     */
    public Observable<Boolean> setNotificationType(NotificationType type) {
        return ServerApi.getInstance().setNotificationType(type.getRestValue())
                .doOnNext(aBoolean -> SettingsService.getInstance().setNotificationTypeSync(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A modified server response replaces the cache; an unmodified one reads the database. Either
     * way the list is newest first. Any failure, including the wrapped SQLException, falls back to
     * the database copy without touching the unread count.
     */
    public Observable<List<UserNotificationModel>> getServerNotifications(boolean markAllRead) {
        return ServerApi.getInstance().getUserNotifications()
                .map(response -> {
                    try {
                        List<UserNotificationModel> result = response.isResourceModified
                                ? saveServerNotifications(response.result)
                                : getServerNotificationsFromDb();
                        if (markAllRead) {
                            // The first element is the newest, so its id marks everything read; an
                            // empty list stores 0.
                            UserNotificationModel last = Iterables.first(result, null);
                            markAllRead(last != null ? last.getId() : 0);
                        } else {
                            updateUnreadCount(result);
                        }
                        return result;
                    } catch (SQLException e) {
                        // map cannot throw a checked exception, so the error is wrapped and
                        // travels down the chain to onErrorResumeNext.
                        throw new RuntimeException(e);
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // fall back to notifications stored in the local database
                    try {
                        return Observable.just(getServerNotificationsFromDb());
                    } catch (SQLException e) {
                        // handle error from local database
                        return Observable.error(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs in one transaction: the table is cleared, then every server item is inserted. The
     * result is sorted newest first to match getServerNotificationsFromDb.
     */
    private List<UserNotificationModel> saveServerNotifications(List<NotificationJson> jsonItems) {
        return DatabaseUtils.callInTransaction(new Callable<List<UserNotificationModel>>() {
            @Override
            public List<UserNotificationModel> call() throws Exception {
                DatabaseHelper.getInstance().clear(UserNotificationModel.class);

                List<UserNotificationModel> result = new ArrayList<>();
                for (NotificationJson json : jsonItems) {
                    UserNotificationModel item = new UserNotificationModel();
                    item.setId(json.id);
                    item.setMessage(json.message);
                    item.setDate(json.getDate());
                    item.setType(json.getType());
                    item.setNewsId(json.getNewsId());
                    DatabaseHelper.getInstance().getUserNotificationDao().create(item);
                    result.add(item);
                }
                Collections.sort(result, (lhs, rhs) -> Utils.compareLong(rhs.getDate(), lhs.getDate()));
                return result;
            }
        });
    }

    /**
     * Counts entries from the newest until it reaches the last read id. Example: ids 9, 8, 7 with
     * last read 7 gives 2. If that id is absent, every entry counts as unread.
     */
    private void updateUnreadCount(List<UserNotificationModel> notifications) {
        int unreadCount = 0;
        long lastReadNotificationId = Prefs.getLong(R.string.pref_server_notifications_last_read_id);
        for (UserNotificationModel notification : notifications) {
            if (notification.getId() == lastReadNotificationId) {
                break;
            } else {
                unreadCount++;
            }
        }
        Prefs.putInt(R.string.pref_number_of_unread_server_notifications, unreadCount);
        LogHelper.i(TAG, "set unread notification count to " + unreadCount);
        EventBus.getDefault().post(new UnreadNotificationCountChangedEvent());
    }

    /**
     * Stores a count of 0 and the newest id, then posts the event so listeners refresh their
     * badge.
     */
    private void markAllRead(long lastId) {
        LogHelper.i(TAG, "mark all notifications read");
        Prefs.putInt(R.string.pref_number_of_unread_server_notifications, 0);
        Prefs.putLong(R.string.pref_server_notifications_last_read_id, lastId);
        EventBus.getDefault().post(new UnreadNotificationCountChangedEvent());
    }

    private List<UserNotificationModel> getServerNotificationsFromDb() throws SQLException {
        // Newest first, the order updateUnreadCount and markAllRead rely on.
        return DatabaseHelper.getInstance().getUserNotificationDao().queryBuilder().orderBy("date", false).query();
    }

    /**
     * Holds a partial wake lock for the fetch; the subscriber releases it on completion or on
     * error.
     */
    public void updateServerNotifications(boolean markAllRead) {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wl.acquire();
        getServerNotifications(markAllRead).subscribe(new SimpleRxSubscriber<List<UserNotificationModel>>() {
            @Override
            public void onCompleted() {
                wl.release();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                wl.release();
            }
        });
    }
}
