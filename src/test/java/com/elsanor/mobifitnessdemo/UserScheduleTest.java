/*
 * Checks the "my workouts" tab of the schedule screen end to end against the test server. The tab
 * lists booked classes and personal workouts under day headers; the tests add a personal workout
 * with trainer suggestions, a date and a time, then remove entries. They also cover the reminder
 * settings screen, with its saved choices and its call to the server, and the two tutorials shown
 * once. Helpers from SchedulePhone set up the time, the login, the bookings and the opened club
 * schedule; the tests then drive the real activities through views, dialogs and menu items. Most
 * steps finish asynchronously, so each check waits with phone.runUntil or phone.settle before
 * reading views, preferences or the database.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elsanor.mobifitnessdemo.activity.AddPersonalWorkoutActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** "My workouts": booked classes and personal workouts, the reminder settings and the two tutorials. */
@Config(qualifiers = "w360dp-h1000dp")
public class UserScheduleTest extends SchedulePhone {
    /**
     * Club id checked against the saved workout's club; the member's default club is TVERSKAYA, so
     * saving under this id shows that the open schedule's club is used.
     */
    private static final long SOKOLNIKI = 2;

    @Test
    public void myWorkoutsListBookedClassesAndAddedPersonalWorkoutsUnderTheirDays() {
        // The day headers expected below, such as "Mon, 23 May", depend on this time being set
        // before the app starts.
        fixTime(MONDAY_MORNING);
        startLoggedIn("100001", "1234", TVERSKAYA);
        // The yoga class id is kept to check later that unbooking reaches the server.
        long yoga = itemId(101, 2016, 21);
        bookOnServer("100001", yoga, 5001);
        bookOnServer("100001", itemId(105, 2016, 21), 5002);
        // Sokolniki's schedule, on "my workouts"; the member's default club is Tverskaya.
        ScheduleActivity schedule = openSchedule(SOKOLNIKI, true);
        ListView mine = (ListView) schedule.findViewById(R.id.user_schedule_list_view);
        // getChildCount counts only laid-out rows, which is why the class asks for a tall screen.
        // The count of 4 is two headers plus two classes: Mon 23 May, 08:00 Hatha Yoga, Wed 25
        // May, 20:00 Functional Training.
        assertTrue(phone.runUntil(() -> mine.getChildCount() == 4, 30));
        assertEquals("Mon, 23 May", text(mine.getChildAt(0)));
        assertEquals("Hatha Yoga", shown(row(mine, "08:00"), R.id.title));
        assertEquals("Wed, 25 May", text(mine.getChildAt(2)));
        assertEquals("Functional Training", shown(row(mine, "20:00"), R.id.title));

        schedule.findViewById(R.id.btn_add_personal_workout).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof AddPersonalWorkoutActivity, 30));
        AddPersonalWorkoutActivity add = (AddPersonalWorkoutActivity) phone.front();
        // Suggestions: the trainers of this club whose name has a word starting with what is typed.
        AutoCompleteTextView trainer = (AutoCompleteTextView) add.findViewById(R.id.trainer);
        // The adapter is set only once the club's trainers are loaded, so typing before that would
        // find nothing.
        assertTrue(phone.runUntil(() -> trainer.getAdapter() != null, 30));
        // "iv" gives one match: Sokolniki's trainers are Anna Petrova and Maria Ivanova, and only
        // "Ivanova" has a word starting with "iv". Filtering is asynchronous, so the test settles
        // before reading the count.
        trainer.setText("iv");
        phone.settle(3, 5);
        assertEquals(1, trainer.getAdapter().getCount());
        assertEquals("Maria Ivanova", trainer.getAdapter().getItem(0));
        trainer.setText("Maria Ivanova");
        ((Spinner) add.findViewById(R.id.workout_count)).setSelection(1);
        // The date dialog's DatePicker counts months from zero, so the 4 passed below is May, and
        // the field then reads "Tue, 24 May".
        add.findViewById(R.id.date).performClick();
        phone.settle(2, 5);
        ((DatePicker) shownDialog().findViewById(R.id.datePicker)).updateDate(2016, 4, 24);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.time).performClick();
        phone.settle(2, 5);
        TimePicker time = shownDialog().findViewById(R.id.timePicker);
        // 18:30 is entered; the field shows it in 12-hour form as "6:30 PM".
        time.setCurrentHour(18);
        time.setCurrentMinute(30);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(2, 5);
        assertEquals("Tue, 24 May", ((TextView) add.findViewById(R.id.date)).getText().toString());
        assertEquals("6:30 PM", ((TextView) add.findViewById(R.id.time)).getText().toString());
        // Saving through the menu item closes the form and returns to the schedule.
        shadowOf(add).clickMenuItem(R.id.menu_add);
        assertTrue(phone.runUntil(() -> phone.front() == schedule, 30));
        // The shadow schedule does not get the form's result by itself, so RESULT_OK is handed
        // back with the intent it had started for a result.
        shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        List<PersonalScheduleItem> saved = DatabaseHelper.getInstance().getPersonalScheduleDao().queryForAll();
        // workout_count position 1 gives two workouts a week apart at 18:30, on 24 and 31 May,
        // both for Sokolniki with Maria Ivanova.
        assertEquals(2, saved.size());
        assertEquals(SOKOLNIKI, saved.get(0).getClub().getId());
        assertEquals("Maria Ivanova", saved.get(0).getTrainer());
        assertEquals(new DateTime(2016, 5, 24, 18, 30), saved.get(0).getDateInCurrentTimeZone());
        assertEquals(new DateTime(2016, 5, 31, 18, 30), saved.get(1).getDateInCurrentTimeZone());
        // After adding, the app offers to call the club, as after a booking.
        assertTrue(phone.runUntil(() -> shownDialog() != null, 30));
        // After the call prompt is answered no, a second dialog opens, and the test dismisses it
        // with its notNowButton.
        Dialog call = shownDialog();
        assertNotNull(findByText(call.getWindow().getDecorView(), "Pre-entry for this workout is by phone. Call the club?"));
        ((AlertDialog) call).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.settle(2, 5);
        shownDialog().findViewById(R.id.notNowButton).performClick();
        // 8 = four headers and four rows: Mon 23 (0), yoga (1), Tue 24 (2), personal (3), Wed 25
        // (4), functional (5), Tue 31 (6), personal (7).
        assertTrue(phone.runUntil(() -> mine.getChildCount() == 8, 30));
        assertEquals("Tue, 24 May", text(mine.getChildAt(2)));
        assertEquals("Personal workout", text(mine.getChildAt(3).findViewById(R.id.item_personal_schedule_title)));
        assertEquals("Maria Ivanova", text(mine.getChildAt(3).findViewById(R.id.item_personal_schedule_trainer)));
        assertEquals("Tue, 31 May", text(mine.getChildAt(6)));

        // Remove a personal workout and a booked class.
        mine.getChildAt(3).findViewById(R.id.item_personal_schedule_remove).performClick();
        // Removing the 24 May workout also drops its now-empty header, so 8 becomes 6; the
        // database keeps the 31 May workout.
        assertTrue(phone.runUntil(() -> mine.getChildCount() == 6, 30));
        assertEquals(1, DatabaseHelper.getInstance().getPersonalScheduleDao().countOf());
        // On a booked class this button unbooks it. The wait needs both the server change and the
        // list going down to 4, with Wed 25 May now first.
        row(mine, "08:00").findViewById(R.id.addToUserScheduleButton).performClick();
        assertTrue(phone.runUntil(() -> !booked("100001", yoga) && mine.getChildCount() == 4, 30));
        assertEquals("Wed, 25 May", text(mine.getChildAt(0)));

        // Tapping the row's content opens the class screen, which gets the class id in the
        // "item_id" extra.
        row(mine, "20:00").findViewById(R.id.content).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleItemActivity, 30));
        assertEquals(itemId(105, 2016, 21), phone.front().getIntent().getLongExtra("item_id", 0));
    }

    @Test
    public void reminderSettingsAreKeptAndTheNotificationTypeGoesToTheServer() {
        startLoggedIn("100001", "1234", TVERSKAYA);
        openSchedule(TVERSKAYA, true);
        shadowOf(phone.front()).clickMenuItem(R.id.menu_notification_settings);
        assertTrue(phone.runUntil(() -> phone.front() instanceof NotificationSettingsActivity, 30));
        NotificationSettingsActivity settings = (NotificationSettingsActivity) phone.front();
        Spinner type = (Spinner) settings.findViewById(R.id.notificationTypeSpinner);
        assertTrue(phone.runUntil(() -> type.getAdapter() != null, 30));
        // Before any choice is made, the type spinner starts at its first entry.
        assertEquals(0, type.getSelectedItemPosition());

        ((Spinner) settings.findViewById(R.id.reminderBeforeWorkout)).setSelection(2);
        CheckBox sameDay = (CheckBox) settings.findViewById(R.id.remindOnSameDay);
        View time = settings.findViewById(R.id.time);
        // The time field is enabled only while the same-day checkbox is checked.
        assertFalse(time.isEnabled());
        sameDay.performClick();
        assertTrue(time.isEnabled());
        ((Spinner) settings.findViewById(R.id.sameDayOrYesterday)).setSelection(1);
        time.performClick();
        phone.settle(2, 5);
        TimePicker picker = shownDialog().findViewById(R.id.timePicker);
        picker.setCurrentHour(9);
        picker.setCurrentMinute(30);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type.setSelection(1);
        // Settles so that the preference writes and the request to the server both finish before
        // they are read.
        phone.settle(5, 10);

        assertEquals(2, Prefs.getInt(R.string.pref_notification_before_workout));
        assertTrue(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        assertEquals(1, Prefs.getInt(R.string.pref_notification_same_day_or_yesterday));
        assertEquals(9, Prefs.getDayNotificationTime().getHourOfDay());
        assertEquals(30, Prefs.getDayNotificationTime().getMinuteOfHour());
        // Position 1 of the type spinner reaches the server as 0, so spinner positions and server
        // values are not the same numbers.
        assertTrue(phone.runUntil(() -> member("100001").get("notificationsType").getAsInt() == 0, 30));

        // Closing and reopening the screen must bring back every choice made above.
        settings.finish();
        phone.settle(3, 10);
        shadowOf(phone.front()).clickMenuItem(R.id.menu_notification_settings);
        assertTrue(phone.runUntil(() -> phone.front() instanceof NotificationSettingsActivity
                && ((Spinner) phone.front().findViewById(R.id.notificationTypeSpinner)).getAdapter() != null, 30));
        assertEquals(2, ((Spinner) phone.front().findViewById(R.id.reminderBeforeWorkout)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) phone.front().findViewById(R.id.sameDayOrYesterday)).getSelectedItemPosition());
        // The reopened spinner shows position 1 again, even though the server holds 0.
        assertEquals(1, ((Spinner) phone.front().findViewById(R.id.notificationTypeSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) phone.front().findViewById(R.id.remindOnSameDay)).isChecked());
    }

    @Test
    public void bothTutorialsAreShownOnce() {
        // The schedule is launched straight from an intent carrying the club's extras, and the
        // same intent is reused for the second launch.
        start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(TVERSKAYA));
        phone.start(intent);
        phone.settle(5, 10);
        // The tutorial overlay is taken as the close button's parent. Closing removes it from the
        // view tree, so findViewById then gives null.
        View tutorial = (View) phone.front().findViewById(R.id.closeButton).getParent();
        assertTrue(tutorial.isShown());
        assertTrue(((TextView) tutorial.findViewById(R.id.filterText)).length() > 0);
        tutorial.findViewById(R.id.closeButton).performClick();
        assertNull(phone.front().findViewById(R.id.closeButton));
        ((TabLayout) phone.front().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The second tab shows its own tutorial, recognised by its addPersonalWorkoutButton.
        phone.settle(3, 10);
        assertNotNull(phone.front().findViewById(R.id.addPersonalWorkoutButton));
        phone.front().findViewById(R.id.closeButton).performClick();
        assertNull(phone.front().findViewById(R.id.closeButton));
        phone.front().finish();
        phone.settle(3, 10);

        // On the second launch neither tutorial comes back, so whether a tutorial was shown
        // outlives the activity.
        phone.start(intent);
        phone.settle(5, 10);
        assertNull(phone.front().findViewById(R.id.closeButton));
        ((TabLayout) phone.front().findViewById(R.id.tabLayout)).getTabAt(1).select();
        phone.settle(3, 10);
        assertNull(phone.front().findViewById(R.id.closeButton));
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
