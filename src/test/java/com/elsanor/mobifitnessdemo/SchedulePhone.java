package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * What the schedule tests share: the phone in UTC, the club (Tverskaya) at +03:00, a member who logs in, and the
 * schedule screen. Times are fixed with fixTime, for the app (Joda) and the server alike.
 */
public abstract class SchedulePhone extends AppTest {
    /** Monday 23 May 2016, 07:00 in the club: the week 2016-21. */
    static final DateTime MONDAY_MORNING = new DateTime(2016, 5, 23, 7, 0, DateTimeZone.forOffsetHours(3));
    static final long TVERSKAYA = 1;

    private TimeZone mZone;
    private DateTimeZone mJodaZone;

    @Before
    public void phoneInUtc() {
        mZone = TimeZone.getDefault();
        mJodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        synchronized (server.state()) {
            server.state().subscriptions.clear();
            server.state().member("100001").addProperty("defaultClub", 1);
            server.state().member("100002").addProperty("defaultClub", 0);
        }
    }

    @After
    public void realTime() {
        DateTimeUtils.setCurrentMillisSystem();
        server.state().clock = Clock.systemDefaultZone();
        TimeZone.setDefault(mZone);
        DateTimeZone.setDefault(mJodaZone);
    }

    void fixTime(DateTime now) {
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        server.state().clock = Clock.fixed(Instant.ofEpochMilli(now.getMillis()), ZoneOffset.UTC);
    }

    /** The first start: club choice (Tverskaya), home, then the member logs in with the given default club. */
    void startLoggedIn(String card, String password, long defaultClub) {
        start();
        HomeFlow.logIn(phone, card, password, defaultClub);
        phone.settle(3, 10);
    }

    /** The first start: club choice (Tverskaya), then home. */
    void start() {
        phone.launch();
        // Up to a read timeout and its retry.
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 70) || splashError());
        ListView clubs = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> clubs.getCount() > 2, 30));
        HomeFlow.chooseClub(phone, TVERSKAYA);
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity || phone.front().findViewById(R.id.nextButton) != null, 30));
        if (!(phone.front() instanceof StartActivity)) {
            phone.front().findViewById(R.id.nextButton).performClick();
            assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 30));
        }
    }

    /** Fails with what the splash screen shows when it is stuck. */
    private boolean splashError() {
        View error = phone.front().findViewById(R.id.errorText);
        throw new AssertionError("still on " + phone.front() + (error != null && error.isShown() ? ": " + ((TextView) error).getText() : ""));
    }

    /** Opens a club's schedule as the drawer and the club screen do; closes a tutorial that covers it. */
    ScheduleActivity openSchedule(long clubId, boolean myWorkouts) {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(clubId, myWorkouts)));
        phone.settle(10, 20);
        View close = phone.front().findViewById(R.id.closeButton);
        if (close != null) {
            close.performClick();
        }
        return (ScheduleActivity) phone.front();
    }

    /** A tap on the week strip's day column (0 = Monday). */
    static void tapDay(View weekView, int column) {
        float x = weekView.getWidth() / 7f * (column + 0.5f);
        long t = SystemClock.uptimeMillis();
        weekView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        weekView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** A quick swipe to the left over the week strip: the next week. */
    static void flingToNextWeek(View weekView) {
        long t = SystemClock.uptimeMillis();
        float y = weekView.getHeight() / 2f;
        float from = weekView.getWidth() * 0.9f;
        weekView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            weekView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * 60, y, 0));
        }
        weekView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from - 240, y, 0));
    }

    /** The list row whose time reads as given, or null. */
    static View row(ListView list, String time) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.time);
            if (t != null && t.getText().toString().equals(time)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text of a row's view, or null when it is hidden. */
    static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The first view under root that shows the text. */
    static View findByText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on screen, or null. */
    static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    View onScreen(String text) {
        return findByText(phone.front().getWindow().getDecorView(), text);
    }

    /** The server's item id of a weekly slot in an ISO week (see ClubState.WEEK_ID). */
    static long itemId(int slot, int year, int week) {
        return slot * 1000000L + year * 100L + week;
    }

    JsonObject member(String card) {
        synchronized (server.state()) {
            return new JsonParser().parse(server.state().member(card).toString()).getAsJsonObject();
        }
    }

    int credits(String card) {
        return member(card).getAsJsonObject("balance").get("credits").getAsInt();
    }

    boolean booked(String card, long scheduleId) {
        synchronized (server.state()) {
            for (JsonObject sub : server.state().subscriptions.values()) {
                if (sub.get("card").getAsString().equals(card) && sub.get("scheduleId").getAsLong() == scheduleId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A booking made elsewhere (another phone, the club's desk). */
    void bookOnServer(String card, long scheduleId, long subscriptionId) {
        JsonObject sub = new JsonObject();
        sub.addProperty("id", subscriptionId);
        sub.addProperty("card", card);
        sub.addProperty("scheduleId", scheduleId);
        synchronized (server.state()) {
            server.state().subscriptions.put(subscriptionId, sub);
        }
    }
}
