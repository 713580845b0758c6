/*
 * Drives the schedule screens end to end on a simulated phone against the local club server. Each
 * test fixes the clock, starts the app (logged in or not) and opens a club's schedule. It then
 * taps rows, days, menus and dialogs, waiting with phone.runUntil for the list or the server state
 * to catch up. Rows are found by their start time through row, and their fields are read through
 * shown, whose null result the tests take as a field absent from the row. Bookings, reminders and
 * calendar points are checked on screen, on the server through booked, member and credits, and in
 * the local database through DatabaseHelper.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleFilterActivity;
import com.elsanor.mobifitnessdemo.activity.PreEntryActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.views.WeekView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The club's week (ScheduleActivity, tab "all workouts"), its filter, booking, class details and the calendar. */
public class ScheduleTest extends SchedulePhone {

    @Test
    public void weekStripStartsOnTheClubsTodayAndShowsEachDaysClasses() {
        // 22:30 on Sunday for the phone (UTC) is 01:30 on Monday in the club (+03:00).
        fixTime(new DateTime(2016, 5, 22, 22, 30, DateTimeZone.UTC));
        start();
        openSchedule(TVERSKAYA, false);
        WeekView week = phone.front().findViewById(R.id.weekView);
        ListView list = phone.front().findViewById(R.id.listView);
        // Waits for Monday's two rows, the 08:00 yoga and the 19:00 cycle class, because the list
        // fills only after the week has loaded.
        assertTrue(phone.runUntil(() -> list.getCount() == 2, 30));
        // 23, not 22: the strip's today follows the club's zone, where the fixed instant already
        // falls on Monday 23 May.
        assertEquals(23, week.getCurrentDay().getDayOfMonth());

        View yoga = row(list, "08:00");
        assertEquals("Hatha Yoga", shown(yoga, R.id.title));
        assertEquals("Studio A", shown(yoga, R.id.room));
        assertEquals("Anna Petrova", shown(yoga, R.id.trainer));
        // An unchanged class shows no change label, so shown gives null for it.
        assertNull(shown(yoga, R.id.change));
        assertEquals(0xFF8BC34A, ((ColorDrawable) yoga.findViewById(R.id.colorLine).getBackground()).getColor());
        // The canceled 19:00 class carries a Canceled label and no trainer name.
        View cycle = row(list, "19:00");
        assertEquals("Canceled", shown(cycle, R.id.change));
        assertNull(shown(cycle, R.id.trainer));

        // tapDay counts from the strip's first day, so 1 is Tuesday 24 May. Each day loads on its
        // own, so the row is polled for rather than read at once.
        tapDay(week, 1);
        assertTrue(phone.runUntil(() -> row(list, "18:30") != null, 30));
        assertEquals("New", shown(row(list, "18:30"), R.id.newWorkout));

        tapDay(week, 2);
        // Wednesday 25 May also has two rows. The wait needs the 20:00 row as well, so the count
        // is not taken from the previous day's list.
        assertTrue(phone.runUntil(() -> list.getCount() == 2 && row(list, "20:00") != null, 30));
        assertEquals("Changed", shown(row(list, "08:00"), R.id.change));
        View functional = row(list, "20:00");
        assertEquals("Functional Training", shown(functional, R.id.title));
        // The 20:00 class shows both the commercial and the pre-entry icons, and the pre-entry
        // icon must have a drawable set, not just be visible.
        assertEquals(View.VISIBLE, functional.findViewById(R.id.commercialIcon).getVisibility());
        assertEquals(View.VISIBLE, functional.findViewById(R.id.preEntryIcon).getVisibility());
        assertNotNull(((ImageView) functional.findViewById(R.id.preEntryIcon)).getDrawable());
        assertNull(shown(functional, R.id.newWorkout));
    }

    @Test
    public void aWeekWithoutClassesIsEmptyAndAFailedLoadOffersRetry() {
        fixTime(MONDAY_MORNING);
        start();
        openSchedule(TVERSKAYA, false);
        WeekView week = phone.front().findViewById(R.id.weekView);
        ListView list = phone.front().findViewById(R.id.listView);
        // Waits for the current week to load before the strip is flung ahead.
        assertTrue(phone.runUntil(() -> list.getCount() == 2, 30));
        // The server publishes this week and the two after it; the strip's fourth week has nothing.
        for (int i = 0; i < 3; i++) {
            // Each fling moves the strip one week, and settling lets that week's load finish
            // before the next fling.
            flingToNextWeek(week);
            phone.settle(5, 10);
        }
        // Three weeks after Monday 23 May is Monday 13 June, the first day of the week the server
        // does not publish.
        assertEquals(13, week.getCurrentDay().getDayOfMonth());
        assertTrue(phone.runUntil(() -> onScreen(phone.front().getString(R.string.list_empty)) != null, 30));
        // Closes the schedule screen, so that the next openSchedule builds a fresh one.
        phone.front().finish();
        phone.settle(3, 10);

        // The club has gone from the server: its schedule fails, and Retry loads it once it is back.
        JsonElement ekb;
        // The server state is edited while holding its monitor, as every edit of it in these tests
        // is.
        synchronized (server.state()) {
            // Takes out the third entry of the clubs array and keeps it so it can be put back. The
            // schedule of club 3 opened below then fails to load.
            ekb = server.state().data.getAsJsonArray("clubs").remove(2);
        }
        // The finally block puts the entry back even when an assertion fails, so the retry and
        // later tests see every club again. The entry is appended at the end of the array.
        try {
            openSchedule(3, false);
            assertTrue(phone.runUntil(() -> onScreen(phone.front().getString(R.string.retry)) != null, 30));
            // While the error and Retry are shown, the list stays hidden.
            assertFalse(phone.front().findViewById(R.id.listView).isShown());
            assertNotNull(onScreen("Something went wrong"));
        } finally {
            synchronized (server.state()) {
                server.state().data.getAsJsonArray("clubs").add(ekb);
            }
        }
        // Retry is pressed only after the club is back, so the same screen now loads it
        // successfully.
        onScreen(phone.front().getString(R.string.retry)).performClick();
        ListView ekbList = phone.front().findViewById(R.id.listView);
        // The list must be visible again and hold that club's single class, at 18:00.
        assertTrue(phone.runUntil(() -> ekbList.isShown() && ekbList.getCount() == 1, 30));
        assertEquals("Functional Training", shown(row(ekbList, "18:00"), R.id.title));
    }

    @Test
    public void filterByWorkoutGroupThenByTrainerAndDayPeriodIsSavedAndReloadsTheSchedule() {
        fixTime(MONDAY_MORNING);
        start();
        openSchedule(TVERSKAYA, false);
        ListView list = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> list.getCount() == 2, 30));

        // By workout: none, then "all" of the Cardio group.
        shadowOf(phone.front()).clickMenuItem(R.id.menu_filter);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleFilterActivity, 30));
        ExpandableListView workouts = phone.front().findViewById(R.id.workoutsFragment);
        // Three workout groups must load, and one of them is Cardio.
        assertTrue(phone.runUntil(() -> workouts.getExpandableListAdapter().getGroupCount() == 3, 30));
        // The hidden trainer tab selects every trainer once they have loaded, and the save keeps that.
        ListView trainersBehind = phone.front().findViewById(R.id.trainersFragment);
        assertTrue(phone.runUntil(() -> trainersBehind.getCount() == 6, 30));
        // All workouts starts checked, so a first visit selects every workout.
        CheckedTextView allWorkouts = (CheckedTextView) onScreen("All workouts");
        assertTrue(allWorkouts.isChecked());
        // Unchecking All workouts clears every workout, which leaves the Cardio pick below as the
        // only one.
        allWorkouts.performClick();
        int cardio = 0;
        // Finds Cardio's group index by rendering each group header and reading its text, so the
        // test does not depend on group order.
        while (!"Cardio".equals(((TextView) workouts.getExpandableListAdapter().getGroupView(cardio, false, null, workouts)).getText().toString())) {
            cardio++;
        }
        // The group is expanded first so that its children have a position in the flat list.
        workouts.expandGroup(cardio);
        // Child 0 of the group is its "all" item. performItemClick takes a flat position, so the
        // packed child position is converted first.
        int allInCardio = workouts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(cardio, 0));
        workouts.performItemClick(null, allInCardio, 0);
        assertFalse(allWorkouts.isChecked());
        shadowOf(phone.front()).clickMenuItem(R.id.menu_save);
        // Saving returns to the schedule. The schedule reloads with only Cardio's Monday class,
        // the 19:00 cycle.
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleActivity && list.getCount() == 1, 30));
        assertEquals("Cycle", shown(row(list, "19:00"), R.id.title));

        // By trainer: Anna and Ivan, not in the evening.
        shadowOf(phone.front()).clickMenuItem(R.id.menu_filter);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleFilterActivity, 30));
        ((TabLayout) phone.front().findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView trainers = phone.front().findViewById(R.id.trainersFragment);
        // One step lets the tab switch take effect before the trainer list is read.
        phone.step();
        assertTrue(phone.runUntil(() -> trainers.getCount() == 6, 30));
        // Every trainer was selected on the earlier visit, so clicking All trainers clears them
        // all, and the loop then picks just two.
        onScreen("All trainers").performClick();
        // The loop starts after the header rows, whose items are not Trainer objects. Each
        // position is passed as both position and id.
        for (int i = trainers.getHeaderViewsCount(); i < trainers.getCount(); i++) {
            String name = ((Trainer) trainers.getItemAtPosition(i)).getName();
            if (name.equals("Anna Petrova") || name.equals("Ivan Sokolov")) {
                trainers.performItemClick(null, i, i);
            }
        }
        // Turns evening off, while morning stays on.
        trainers.findViewById(R.id.evening).performClick();
        shadowOf(phone.front()).clickMenuItem(R.id.menu_save);
        // Of Monday's two classes only the 08:00 yoga is left under the trainer and day-period
        // filter.
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleActivity && list.getCount() == 1 && row(list, "08:00") != null, 30));
        assertEquals("Hatha Yoga", shown(row(list, "08:00"), R.id.title));

        // Kept: the filter opens on the trainer tab with the same choice.
        shadowOf(phone.front()).clickMenuItem(R.id.menu_filter);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleFilterActivity, 30));
        ListView kept = phone.front().findViewById(R.id.trainersFragment);
        // The isShown check proves that the filter reopens on the trainer tab rather than the
        // workout tab.
        assertTrue(phone.runUntil(() -> kept.isShown() && kept.getCount() == 6, 30));
        assertFalse(((CheckedTextView) kept.findViewById(R.id.evening)).isChecked());
        assertTrue(((CheckedTextView) kept.findViewById(R.id.morning)).isChecked());
        assertFalse(((CheckedTextView) onScreen("All trainers")).isChecked());
    }

    @Test
    public void bookingFromTheStarAndFromDetailsIsKeptOnTheServerAndFollowedEverywhere() {
        fixTime(MONDAY_MORNING);
        // Olga has no default club, on the server or in the app.
        startLoggedIn("100002", "qwerty", 0);
        openSchedule(TVERSKAYA, false);
        ListView list = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> list.getCount() == 2, 30));

        // The star on the row is its add-to-my-workouts button.
        row(list, "08:00").findViewById(R.id.addToUserScheduleButton).performClick();
        long yoga = itemId(101, 2016, 21);
        // Waits until the server records the booking and the first row's item is marked as the
        // user's own.
        assertTrue(phone.runUntil(() -> booked("100002", yoga) && ((ScheduleItem) list.getItemAtPosition(0)).isUserItem(), 30));
        // Booking from a club's schedule sets that club as the member's default on the server,
        // replacing the 0 she started with.
        assertTrue(phone.runUntil(() -> member("100002").get("defaultClub").getAsLong() == TVERSKAYA, 30));
        assertNotNull(onScreen("Added to my workouts"));
        // A class without pre-entry is booked with a message and no dialog.
        assertNull(shownDialog());

        // Its pre-entry is open: the app offers to call the club, then asks for a rating.
        tapDay(phone.front().findViewById(R.id.weekView), 2);
        assertTrue(phone.runUntil(() -> row(list, "20:00") != null, 30));
        row(list, "20:00").findViewById(R.id.addToUserScheduleButton).performClick();
        // The 20:00 Wednesday class has pre-entry by phone, so its booking is followed by a
        // dialog.
        assertTrue(phone.runUntil(() -> booked("100002", itemId(105, 2016, 21)) && shownDialog() != null, 30));
        AlertDialog call = (AlertDialog) shownDialog();
        assertNotNull(findByText(call.getWindow().getDecorView(), "Pre-entry for this workout is by phone. Call the club?"));
        // The negative button declines the call.
        call.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A new latest dialog, the rating request, replaces the declined one, and its Not now
        // button closes it.
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() != call, 30));
        ShadowDialog.getLatestDialog().findViewById(R.id.notNowButton).performClick();
        phone.settle(3, 5);

        // Un-booked from its details: the list's star and "my workouts" follow.
        tapDay(phone.front().findViewById(R.id.weekView), 0);
        assertTrue(phone.runUntil(() -> row(list, "08:00") != null && "Hatha Yoga".equals(shown(row(list, "08:00"), R.id.title)), 30));
        // Clicking the row's content area, not the star, opens the class details.
        row(list, "08:00").findViewById(R.id.content).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleItemActivity, 30));
        phone.settle(5, 10);
        // The floating button on the details screen removes the booking.
        phone.front().findViewById(R.id.fab).performClick();
        assertTrue(phone.runUntil(() -> !booked("100002", yoga), 30));
        phone.front().finish();
        // Back on the list, the first row's star reflects the removal.
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleActivity
                && !((ScheduleItem) list.getItemAtPosition(0)).isUserItem(), 30));
        ((TabLayout) phone.front().findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView mine = phone.front().findViewById(R.id.user_schedule_list_view);
        // Two children are expected: the day header for Wed, 25 May and the one class still
        // booked.
        assertTrue(phone.runUntil(() -> mine.getChildCount() == 2, 30));
        assertEquals("Wed, 25 May", ((TextView) mine.getChildAt(0)).getText().toString());
        assertEquals("Functional Training", shown(row(mine, "20:00"), R.id.title));
    }

    @Test
    public void classDetailsShowTheClassItsChangeAndEachPreEntryState() {
        fixTime(MONDAY_MORNING);
        start();
        // openDetails opens the class straight from its id, not through the list.
        ScheduleItemActivity pilates = openDetails(itemId(104, 2016, 21));
        assertEquals("Wed, 25 May", pilates.getTitle().toString());
        assertEquals("Pilates", ((TextView) pilates.findViewById(R.id.workoutName)).getText().toString());
        assertEquals("Studio A", ((TextView) pilates.findViewById(R.id.roomName)).getText().toString());
        assertEquals("The trainer is changed", ((TextView) pilates.findViewById(R.id.changeHeader)).getText().toString());
        // The description joins the new trainer's name and the reason for the change.
        assertEquals("New trainer: Elena Smirnova Anna is on holiday", ((TextView) pilates.findViewById(R.id.changeDescription)).getText().toString());
        assertNotNull(onScreen("08:00 - 08:55"));
        assertNotNull(onScreen("Core strength and posture."));
        ((View) onScreen("Anna Petrova").getParent()).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof TrainerDetailsActivity, 30));
        // The trainer screen gets the trainer's id, here 1, as the trainer_id extra.
        assertEquals(1, phone.front().getIntent().getLongExtra("trainer_id", 0));
        phone.front().finish();
        phone.settle(3, 10);

        // Open: sign up on the pre-entry form; its result is reported as sent.
        ScheduleItemActivity functional = openDetails(itemId(105, 2016, 21));
        assertNotNull(onScreen("Pre-entry required"));
        onScreen("Sign up").performClick();
        // Robolectric records the started intent without running PreEntryActivity, so the form's
        // result is delivered by hand on the next line.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreEntryActivity.class.getName(), form.getComponent().getClassName());
        shadowOf(functional).receiveResult(form, Activity.RESULT_OK, new Intent());
        assertTrue(phone.runUntil(() -> onScreen("Your pre-entry request has been sent") != null, 30));
        // A message from the drawer's feedback form is shown once.
        phone.settle(40, 10);
        functional.onNavigationItemSelected(NavigationFragment.NavigationItem.FEEDBACK);
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(functional).receiveResult(feedback, Activity.RESULT_OK, new Intent());
        Set<View> snackbars = new HashSet<>();
        // Steps the phone 100 times and collects each distinct view that shows the message. A set
        // of one view means the message was shown once and not again.
        for (int i = 0; i < 100; i++) {
            phone.step();
            View message = onScreen("Your message has been sent");
            if (message != null) {
                snackbars.add(message);
            }
        }
        assertEquals(1, snackbars.size());
        functional.finish();
        phone.settle(3, 10);

        // Not open yet: "remind me" is kept, also when the class is opened again.
        long yoga = itemId(108, 2016, 21);
        openDetails(yoga);
        assertNotNull(onScreen("Pre-entry opens on 27/05/2016 at 11:00"));
        onScreen("Remind me").performClick();
        // The remind-me choice is stored on the item in the local database, which is why it
        // survives reopening.
        assertTrue(phone.runUntil(() -> DatabaseHelper.getInstance().getScheduleItemDao().queryForId(yoga).shouldNotifyPreEntryStarted(), 30));
        assertNull(onScreen("Remind me"));
        phone.front().finish();
        phone.settle(3, 10);
        openDetails(yoga);
        // On the second visit the opening note gains a line about the reminder, and the button
        // stays hidden.
        assertNotNull(onScreen("Pre-entry opens on 27/05/2016 at 11:00\nWe will remind you when it opens"));
        assertNull(onScreen("Remind me"));
        phone.front().finish();
        phone.settle(3, 10);

        // Closed two hours before the class.
        fixTime(new DateTime(2016, 5, 25, 18, 30, DateTimeZone.forOffsetHours(3)));
        openDetails(itemId(105, 2016, 21));
        assertNotNull(onScreen("Pre-entry is over"));
        assertNull(onScreen("Sign up"));
    }

    @Test
    public void addingAClassToTheCalendarFromItsRowOrItsMenuEarnsReminderPoints() {
        fixTime(MONDAY_MORNING);
        startLoggedIn("100001", "1234", TVERSKAYA);
        // Keeps the member's points before any add, so the gains below are measured from here.
        int credits = credits("100001");
        openSchedule(TVERSKAYA, false);
        ListView list = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> list.getCount() == 2, 30));

        row(list, "08:00").findViewById(R.id.addToCalendarButton).performClick();
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Adding to the calendar starts an ACTION_INSERT intent on the calendar events URI,
        // carrying the class title and the club's address.
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Hatha Yoga", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Tverskaya st. 15, Moscow", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The class starts at 08:00 club time on Monday 23 May.
        long start = new DateTime(2016, 5, 23, 8, 0, DateTimeZone.forOffsetHours(3)).getMillis();
        assertEquals(start, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The event ends one hour after it starts, 3,600,000 ms.
        assertEquals(start + 3600000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Each add to the calendar earns two points, here from the row's button.
        assertTrue(phone.runUntil(() -> credits("100001") == credits + 2, 30));
        phone.settle(3, 10);

        // Opens the same class's details to add it again from the menu.
        row(list, "08:00").findViewById(R.id.content).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ScheduleItemActivity, 30));
        phone.settle(5, 10);
        shadowOf(phone.front()).clickMenuItem(R.id.menu_add_to_calendar);
        assertEquals("Hatha Yoga", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(CalendarContract.Events.TITLE));
        // A second add, from the menu, brings the total gain to four.
        assertTrue(phone.runUntil(() -> credits("100001") == credits + 4, 30));

        // A phone without a calendar app: a message, and no points.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(phone.front()).clickMenuItem(R.id.menu_add_to_calendar);
        assertEquals("No calendar app found", ShadowToast.getTextOfLatestToast());
        phone.settle(10, 10);
        // After the failed add the points stay at the earlier gain of four.
        assertEquals(credits + 4, credits("100001"));
    }

    /**
     * Opens the details screen for one item id. It waits until the workout name is filled in, then
     * settles before returning the activity.
     */
    private ScheduleItemActivity openDetails(long itemId) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(itemId)));
        assertTrue(phone.runUntil(() -> ((TextView) phone.front().findViewById(R.id.workoutName)).length() > 0, 30));
        phone.settle(3, 10);
        return (ScheduleItemActivity) phone.front();
    }
}
