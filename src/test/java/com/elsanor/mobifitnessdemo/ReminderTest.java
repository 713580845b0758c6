/*
 * Checks class reminders and the background sync on the real clock, with the phone in UTC and the
 * club at +03:00 as the shared schedule steps set up. The sync alarm fetches the member's bookings
 * from the fake server and arms the reminder alarm for the earlier class. Firing that alarm posts
 * a notification and arms the reminder for the next class. Alarms are found by the receiver their
 * pending intent targets and are fired by hand, and each step waits until the app's work is done
 * and its wake lock released. Later steps show that a time change rearms both alarms, that alarms
 * not matching the stored time show nothing, and that turning reminders off removes the reminder
 * alarm.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.receiver.AlarmReceiver;
import com.elsanor.mobifitnessdemo.receiver.ScheduleReceiver;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Reminders and the background sync, on the real clock: the member's classes are booked for next week, so they
 * are always ahead (the alarms are fired early, as the phone would fire them at their time).
 */
public class ReminderTest extends SchedulePhone {

    @Test
    public void theSyncArmsTheReminderWhichShowsTheClassAndArmsTheNext() {
        startLoggedIn("100001", "1234", TVERSKAYA);
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Every start arms the background sync.
        ShadowAlarmManager.ScheduledAlarm sync = alarm(alarms, ScheduleReceiver.class);
        assertNotNull(sync);

        // Next week as the phone (UTC) asks for it; its Monday 08:00 in the club.
        int year = new DateTime().plusWeeks(1).getWeekyear();
        int week = new DateTime().plusWeeks(1).getWeekOfWeekyear();
        DateTime nextWeek = new DateTime(DateTimeZone.forOffsetHours(3)).withWeekyear(year).withWeekOfWeekyear(week)
                .withDayOfWeek(1).withTime(8, 0, 0, 0);
        // For slot 101 in week 21 of 2016 this gives 101 × 1000000 + 2016 × 100 + 21 = 101201621.
        long yoga = itemId(101, year, week);
        // The two subscriptions need different ids, as the server's map is keyed by id.
        bookOnServer("100001", yoga, 7001);
        bookOnServer("100001", itemId(103, year, week), 7002);
        Prefs.putInt(R.string.pref_notification_before_workout, 2); // 10 minutes before

        alarms.fireAlarm(sync);
        // 600000 ms is 10 minutes, so the yoga reminder is due at 07:50 in the club.
        long yogaReminder = nextWeek.getMillis() - 600000;
        // The sync works in the background, so the test waits until the reminder alarm carries
        // that time.
        assertTrue(phone.runUntil(() -> alarm(alarms, AlarmReceiver.class) != null
                && alarm(alarms, AlarmReceiver.class).triggerAtTime == yogaReminder, 30));
        // The sync alarm is still armed after it has fired.
        assertNotNull(alarm(alarms, ScheduleReceiver.class));

        alarms.fireAlarm(alarm(alarms, AlarmReceiver.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(phone.runUntil(() -> shadowOf(notifications).size() == 1, 30));
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hatha Yoga (Studio A)", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        // The last of the pending intent's saved intents is the screen that opens.
        Intent opened = opens[opens.length - 1];
        assertEquals(ScheduleItemActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(yoga, opened.getLongExtra("item_id", 0));
        // The second booking, slot 103, is on Tuesday at 18:30, so its reminder is at 18:20.
        long pumpReminder = nextWeek.plusDays(1).withTime(18, 30, 0, 0).getMillis() - 600000;
        assertTrue(phone.runUntil(() -> alarm(alarms, AlarmReceiver.class) != null
                && alarm(alarms, AlarmReceiver.class).triggerAtTime == pumpReminder, 30));
        // The wake lock taken for the alarm is released once the work is done.
        assertTrue(phone.runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 30));

        // The clock is set: both alarms are armed again.
        for (ShadowAlarmManager.ScheduledAlarm armed : new java.util.ArrayList<>(alarms.getScheduledAlarms())) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(armed.operation);
        }
        // With every alarm cancelled, the reminder alarm is gone before the broadcast.
        assertNull(alarm(alarms, AlarmReceiver.class));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(phone.runUntil(() -> alarm(alarms, AlarmReceiver.class) != null && alarm(alarms, ScheduleReceiver.class) != null, 30));
        // Rearming adds no new notification.
        assertEquals(1, shadowOf(notifications).size());

        // An alarm for a time no longer due, and one that comes late, show nothing and let the phone sleep.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("EXTRA_TIME", pumpReminder + 60000));
        // The extra time is a minute past the pump reminder's time, so it does not match and is
        // ignored.
        phone.settle(5, 5);
        assertTrue(phone.runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 30));
        long late = System.currentTimeMillis() - 600000;
        // Storing a time ten minutes ago as the next reminder makes the alarm below arrive for a
        // time that has already passed.
        Prefs.putLong(R.string.pref_next_notification_time, late);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("EXTRA_TIME", late));
        phone.settle(5, 5);
        assertTrue(phone.runUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld(), 30));
        // Neither stray alarm added a notification.
        assertEquals(1, shadowOf(notifications).size());

        // Reminders turned off: no reminder alarm is left.
        phone.start(new Intent(app, NotificationSettingsActivity.class));
        ((Spinner) phone.front().findViewById(R.id.reminderBeforeWorkout)).setSelection(0);
        // Spinner position 0 turns reminders off.
        assertTrue(phone.runUntil(() -> alarm(alarms, AlarmReceiver.class) == null, 30));
    }

    /** The alarm that wakes the given receiver, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> receiver) {
        // Returns the first scheduled alarm whose saved intent names the receiver's class; intents
        // without a component are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
