/*
 * Drives the app through the shared account steps and the fake server to check how points earned
 * for actions reach the member. The first test raises a balance directly in the server's state and
 * relies on the history screen to pick up the change, then earns more through the points
 * presenter. Each gain shows as a snackbar, and every snackbar text is collected in a list so a
 * status message can be checked afterwards. The second test checks the loyalty intro on the home
 * screen. It also checks the reward for using the app on consecutive days, set up by rewriting the
 * stored usage counters before a relaunch.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHistoryActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Points for actions: added by the server, shown in snackbars (the points, a new status; a tap opens the history),
 * added on the server and noticed when the settings load, for regular use; the loyalty intro
 * and tutorial, each shown once.
 */
public class PointsForActionsTest extends AccountSteps {

    @Test
    public void pointsAddedHereAndOnTheServerShowInSnackbarsWithTheNewStatus() {
        toHome(1);
        PointsActivity points = logIn("100005", "7777");
        // The server's state is changed only while holding its lock, as every access in these
        // tests does.
        synchronized (server.state()) {
            JsonObject balance = server.state().member("100005").getAsJsonObject("balance");
            // The snackbar below expects a gain of 10, so member 100005 starts at 80 credits, the
            // amount the withdrawal test sends.
            balance.addProperty("credits", 90);
            balance.addProperty("totalCredits", 190);
        }
        points.findViewById(R.id.history_button).performClick();
        PointsHistoryActivity history = await(PointsHistoryActivity.class);
        List<String> seen = new ArrayList<>();
        awaitSnackbar(history, "You earned 10 points | Your balance: 90 points", seen);
        history.finish();

        // Calls the presenter directly to earn the points for "vk_post": 20 more, taking 90 to
        // 110, which also lifts the status.
        await(PointsActivity.class).getPresenter().addPoints("vk_post");
        // Tapping the snackbar opens the history, where the new action's entry is read next.
        awaitSnackbar(points, "You earned 20 points | Your balance: 110 points", seen).performClick();
        assertTrue(seen.toString(), seen.contains("Achievement! | You have reached the status Silver"));
        ListView list = (ListView) await(PointsHistoryActivity.class).findViewById(R.id.list);
        assertEquals("Post about the club on VK", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());
        synchronized (server.state()) {
            // The new status is saved on the server too, as the value "2".
            assertEquals("2", server.state().member("100005").get("status").getAsString());
        }
    }

    @Test
    public void introAndTutorialShowOnceAndTheThirdDayOfUseEarnsPoints() {
        StartActivity home = toHome(1);
        synchronized (server.state()) {
            assertEquals(server.state().data.getAsJsonObject("franchise").get("introTextLoyalty").getAsString(), introText);
        }
        home.findViewById(R.id.closeButton).performClick();
        assertNull(home.findViewById(R.id.closeButton));
        logIn("100001", "1234").finish();
        await(StartActivity.class);
        assertEquals(1, Prefs.getInt(R.string.pref_app_usage_days));
        // A count of 2 with yesterday as the last day makes the next launch the third day in a
        // row.
        Prefs.putInt(R.string.pref_app_usage_days, 2);
        Prefs.putLong(R.string.pref_app_usage_last_day, new DateTime(TimeUtils.getTodayStart()).minusDays(1).getMillis());

        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity && phone.front() != home, 15));
        Activity again = phone.front();
        assertNull(again.findViewById(R.id.closeButton));
        List<String> seen = new ArrayList<>();
        // Member 100001 holds 120, so the 5 points for regular use make 125.
        awaitSnackbar(again, "You earned 5 points | Your balance: 125 points", seen);
        assertTrue(seen.toString(), seen.contains("Achievement! | Thank you for using the app regularly!"));
        // The counter restarts from zero once the reward is given.
        assertEquals(0, Prefs.getInt(R.string.pref_app_usage_days));
    }
}
