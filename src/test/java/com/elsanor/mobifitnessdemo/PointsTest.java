/*
 * Checks the points screen of a logged-in member and the screens it leads to, all against the fake
 * server's data for a few demo cards. The first test reads the balance, the status, and the help,
 * history and prize lists. It then switches the franchise to another loyalty mode on the server
 * and returns to the points screen to see it change. The other two tests follow requests that need
 * profile data: a prize request and, under the "mcc999" qualifiers, a withdrawal of all points.
 * Each request is first refused with a toast, the name is saved through the profile screen, and
 * the request is then sent and checked as the last form the server recorded.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.LoginActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHelpActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHistoryActivity;
import com.elsanor.mobifitnessdemo.activity.PrizesActivity;
import com.elsanor.mobifitnessdemo.activity.ProfileActivity;
import com.elsanor.mobifitnessdemo.activity.RegistrationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The points screen of a member, its help and history, the prizes and the withdrawal of all points (qualifiers
 * "mcc999": prizes off).
 */
public class PointsTest extends AccountSteps {

    @Test
    public void pointsScreenShowsBalanceStatusAndModeWithHelpHistoryAndPrizes() {
        toHome(1);
        PointsActivity points = logIn("100001", "1234");
        // Member 100001 holds 120 points now and 320 in total.
        assertEquals("120", text(points, R.id.current_points));
        assertEquals("320", text(points, R.id.total_points));
        assertEquals("Silver", text(points, R.id.status));
        assertEquals("180 points left to the status Gold", text(points, R.id.points_to_next_status));
        // In the default mode the saving-mode text is hidden and the exchange button is shown.
        assertEquals(View.GONE, points.findViewById(R.id.loyalty_saving_mode_text).getVisibility());
        assertEquals(View.VISIBLE, points.findViewById(R.id.button_exchange_points).getVisibility());

        points.findViewById(R.id.points_info_button).performClick();
        ListView rules = (ListView) await(PointsHelpActivity.class).findViewById(R.id.list);
        // The list counts one row ahead of its 18 rules, so child 1 is the first rule.
        assertEquals(1 + 18, rules.getCount());
        assertEquals("2", text(rules.getChildAt(1), R.id.points));
        assertEquals("Reminder for a class", text(rules.getChildAt(1), R.id.action));
        // Finishing the front screen returns to the points screen, which the next step awaits.
        phone.front().finish();

        await(PointsActivity.class).findViewById(R.id.history_button).performClick();
        ListView history = (ListView) await(PointsHistoryActivity.class).findViewById(R.id.list);
        // Again one row comes ahead of the 3 entries; the first entry is a prize that cost 200
        // points.
        assertEquals(1 + 3, history.getCount());
        assertEquals("Prize: sports towel", text(history.getChildAt(1), R.id.title));
        assertEquals("200", text(history.getChildAt(1), R.id.points));
        phone.front().finish();

        await(PointsActivity.class).findViewById(R.id.button_exchange_points).performClick();
        ListView prizes = (ListView) await(PrizesActivity.class).findViewById(R.id.listView);
        // The prize list has no extra row, so child 0 is the first of its 3 prizes.
        assertEquals(3, prizes.getCount());
        assertEquals("Water bottle", text(prizes.getChildAt(0), R.id.title));
        // The bottle is out of reach: its request button is hidden, and a shortfall of 30 against
        // the balance of 120 is shown instead.
        assertEquals(View.GONE, prizes.getChildAt(0).findViewById(R.id.button).getVisibility());
        assertEquals("Not enough: 30 points", text(prizes.getChildAt(0), R.id.notEnoughPoints));
        phone.front().finish();

        synchronized (server.state()) {
            // Mode 1 turns the points screen into a saving mode without the exchange button.
            server.state().data.getAsJsonObject("franchise").addProperty("loyaltyMode", 1);
        }
        try {
            // Opening and closing another screen makes the points screen resume, and it then shows
            // the mode the server reports.
            phone.start(new Intent(points, PointsHelpActivity.class));
            phone.front().finish();
            await(PointsActivity.class);
            assertEquals(View.VISIBLE, points.findViewById(R.id.loyalty_saving_mode_text).getVisibility());
            assertTrue(text(points, R.id.loyalty_saving_mode_text).startsWith("Earn points for visits"));
            assertEquals(View.GONE, points.findViewById(R.id.button_exchange_points).getVisibility());
        } finally {
            // Mode 2 is put back in finally, so a failed assertion still leaves the shared server
            // state as the other tests expect.
            synchronized (server.state()) {
                server.state().data.getAsJsonObject("franchise").addProperty("loyaltyMode", 2);
            }
        }
    }

    @Test
    public void prizeTheBalanceReachesIsRequestedAsAFormOnceNameAndPhoneAreSet() {
        toHome(1);
        // Member 100004's balance reaches the second prize but not the third.
        logIn("100004", "5555").findViewById(R.id.button_exchange_points).performClick();
        PrizesActivity prizes = await(PrizesActivity.class);
        ListView list = (ListView) prizes.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.button).getVisibility());
        // The third row is built from the adapter rather than read as a child, so the check holds
        // even if that row is not laid out.
        assertEquals("Not enough: 400 points", text(list.getAdapter().getView(2, null, list), R.id.notEnoughPoints));
        list.getChildAt(1).findViewById(R.id.button).performClick();
        // With no name set, the request is refused with this toast.
        assertEquals(prizes.getString(R.string.enter_your_name_and_phone), toast());
        prizes.finish();

        await(PointsActivity.class);
        drawer(R.string.drawer_profile);
        ProfileActivity profile = await(ProfileActivity.class);
        // Only the name is typed; the phone sent in the form below is the one already on file.
        type(profile, R.id.userName, "Svetlana Orlova");
        profile.findViewById(R.id.saveButton).performClick();
        drawer(R.string.drawer_user_points);
        await(PointsActivity.class).findViewById(R.id.button_exchange_points).performClick();
        prizes = await(PrizesActivity.class);
        ((ListView) prizes.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.button).performClick();
        // The request goes out only after the confirmation dialog's positive button.
        press(dialog(prizes, R.string.prize_confirmation_message), DialogInterface.BUTTON_POSITIVE);
        awaitSnackbar(prizes, prizes.getString(R.string.prize_request_sent_message), new ArrayList<>());
        synchronized (server.state()) {
            // The newest form is the last one in the server's list.
            JsonObject form = server.state().forms.get(server.state().forms.size() - 1);
            assertEquals("prize", form.get("code").getAsString());
            // The body joins the card, phone and profile name with the prize's id, 2, and the
            // club's name.
            assertEquals("{\"card\":\"100004\",\"phone\":\"+79120001122\",\"name\":\"Svetlana Orlova\",\"prize\":2,"
                    + "\"club\":\"World of Fitness Tverskaya\"}", form.get("body").toString());
        }
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void withdrawalSendsAllPointsOnceTheNameIsSet() {
        toHome(1);
        // Opening points while logged out leads to registration, and its login button leads to the
        // login screen.
        drawer(R.string.drawer_user_points);
        await(RegistrationActivity.class).findViewById(R.id.loginButton).performClick();
        LoginActivity login = await(LoginActivity.class);
        type(login, R.id.card, "100005");
        type(login, R.id.password, "7777");
        login.findViewById(R.id.loginButton).performClick();
        PointsActivity points = await(PointsActivity.class);
        assertEquals(points.getString(R.string.withdraw_all_points_button), text(points, R.id.button_exchange_points));
        assertEquals(View.VISIBLE, points.findViewById(R.id.withdraw_all_points_text).getVisibility());
        points.findViewById(R.id.button_exchange_points).performClick();
        // The withdrawal is refused until a name is set in the profile.
        assertEquals(points.getString(R.string.enter_your_name_in_profile), toast());

        drawer(R.string.drawer_profile);
        ProfileActivity profile = await(ProfileActivity.class);
        type(profile, R.id.userName, "Ivan Kuznetsov");
        profile.findViewById(R.id.saveButton).performClick();
        drawer(R.string.drawer_user_points);
        points = await(PointsActivity.class);
        points.findViewById(R.id.button_exchange_points).performClick();
        // After the snackbar, the balance on screen already reads 0.
        awaitSnackbar(points, points.getString(R.string.all_points_withdrawn_message), new ArrayList<>());
        assertEquals("0", text(points, R.id.current_points));
        synchronized (server.state()) {
            JsonObject form = server.state().forms.get(server.state().forms.size() - 1);
            assertEquals("change", form.get("code").getAsString());
            // The form carries all 80 credits the member held, and the server's balance drops to
            // 0.
            assertEquals("{\"card\":\"100005\",\"name\":\"Ivan Kuznetsov\",\"credits\":80,\"club\":\"World of Fitness Tverskaya\"}",
                    form.get("body").toString());
            assertEquals(0, server.state().member("100005").getAsJsonObject("balance").get("credits").getAsInt());
        }
    }

    /**
     * Throws if the id is missing or does not name a TextView.
     */
    private static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }
}
