/*
 * Checks how the club and settings services choose between the local database and the server, how
 * the stored settings row follows a balance changed on the server, and how a booked class keeps
 * its flag through week loads and its cancel button. Each test drives the services through await
 * and result and switches the network on and off with network. It reads the server's request log
 * through requestCount and requestsSince to prove which reads went out. Server data is read or
 * edited inside blocks synchronized on server.state(), and edits made for one test are undone in a
 * finally block.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The services' reads from the database and the server with their fallbacks, and the settings row. */
public class ServicesTest extends ApiTestBase {

    @Test
    public void databaseFirstAndServerFirstReadsFallBack() {
        ClubService clubs = ClubService.getInstance();
        SettingsService settings = SettingsService.getInstance();
        // Nothing stored, no token and no network: the server's error reaches the caller.
        forgetToken();
        network(false);
        // The value from result is cast to ApiException, so each of these three calls must fail;
        // with no rows stored and no network, server first, database first and the server-only
        // path all end in NO_NETWORK.
        assertEquals(ApiErrorType.NO_NETWORK, ((ApiException) result(clubs.getClubs())).errorType);
        assertEquals(ApiErrorType.NO_NETWORK, ((ApiException) result(settings.getSettings())).errorType);
        assertEquals(ApiErrorType.NO_NETWORK, ((ApiException) result(settings.getSettingsDbFirst())).errorType);

        // Database first with an empty database asks the server.
        network(true);
        // The request log index before these reads, so requestsSince(from) returns only the
        // requests the reads below made.
        int from = requestCount();
        assertEquals(3, await(clubs.getClubsDbFirst()).size());
        assertEquals("World of Fitness", await(settings.getSettingsDbFirst()).getFranchise().getTitle());
        // containsAll rather than equals, so the order of the two requests and any other requests
        // in the window are not checked.
        assertTrue(requestsSince(from).containsAll(List.of("GET /api/v1/clubs 200", "GET /api/v1/settings 200")));

        // With rows stored, database first and database only stay off the network.
        from = requestCount();
        assertEquals(3, await(clubs.getClubsDbFirst()).size());
        assertEquals(3, await(clubs.getClubsFromDb()).size());
        assertEquals("World of Fitness", await(settings.getSettingsDbFirst()).getFranchise().getTitle());
        assertEquals("World of Fitness", await(settings.getSettingsFromDb()).getFranchise().getTitle());
        // An empty list since from shows that none of the four reads above sent a request.
        assertEquals(List.of(), requestsSince(from));

        // Server first without network falls back to the rows.
        network(false);
        // The network is off again, so these results can come only from the rows the
        // database-first reads stored.
        assertEquals(3, await(clubs.getClubs()).size());
        assertEquals("World of Fitness", await(settings.getSettings()).getFranchise().getTitle());
    }

    @Test
    public void settingsRowKeepsTheBalanceAndTellsOfRemotePoints() {
        await(LoginService.getInstance().login("100001", "1234", 1));
        Settings settings = await(SettingsService.getInstance().getSettings());
        assertEquals("100001", settings.getCard());
        // The starting balance is 120 of 320 in total; the edit below sets 150 and 350, and the
        // snackbar reports the difference, 150 − 120 = 30.
        assertEquals(120, settings.getBalance().getCredits());
        assertEquals(320, settings.getBalance().getTotalCredits());

        // The club adds 30 points; the next screen that comes up learns it from the settings.
        synchronized (server.state()) {
            JsonObject balance = server.state().member("100001").getAsJsonObject("balance");
            // Both fields are changed inside the same synchronized block, so no other holder of
            // the lock sees one changed without the other.
            balance.addProperty("credits", 150);
            balance.addProperty("totalCredits", 350);
        }
        phone.start(new Intent(RuntimeEnvironment.getApplication(), PointsActivity.class));
        // runUntil polls, for a limit of 15, until a snackbar built by snackbars() as "title /
        // message" shows the earned points and the new balance.
        assertTrue(phone.runUntil(() -> snackbars().contains("You earned 30 points / Your balance: 150 points"), 15));

        Settings stored = await(SettingsService.getInstance().getSettingsFromDb());
        assertEquals(150, stored.getBalance().getCredits());
        assertEquals(350, stored.getBalance().getTotalCredits());
        // The settings were fetched twice, yet the serialized model table holds one row, so the
        // refresh replaced the row rather than adding another.
        assertEquals(1, DatabaseHelper.getInstance().getSerializedModelDao().countOf());
    }

    private static List<Long> ids(List<ScheduleItem> items) {
        // Keeps list order, so comparing with List.of checks order as well as membership.
        return items.stream().map(ScheduleItem::getId).collect(Collectors.toList());
    }

    /** Title and message of each snackbar on the front screen (added over the content view's first child). */
    private List<String> snackbars() {
        ViewGroup content = phone.front().findViewById(android.R.id.content);
        List<String> shown = new ArrayList<>();
        // Starts at index 1 so that child 0 is skipped; each later child is read as a bar with
        // R.id.title and R.id.message text views.
        for (int i = 1; i < content.getChildCount(); i++) {
            View bar = content.getChildAt(i);
            shown.add(((TextView) bar.findViewById(R.id.title)).getText() + " / " + ((TextView) bar.findViewById(R.id.message)).getText());
        }
        return shown;
    }

    @Test
    public void aBookedClassStaysBookedAndItsButtonCancelsIt() {
        // Clubs are fetched and stored before login, so the schedule calls for club 1 that follow
        // come after a club load.
        await(ClubService.getInstance().getClubs());
        await(LoginService.getInstance().login("100001", "1234", 1));
        // The year and week of the current date, which the schedule calls take as arguments and
        // the user schedule path carries.
        WeekYear now = WeekYear.getInstance(new DateTime());
        // Takes the first class with no change set, so the booking is made on a plain class; get()
        // throws if the week has none.
        ScheduleItem item = await(ScheduleService.getInstance().getSchedule(1, now.year, now.week)).stream()
                .filter(i -> i.getChange() == null).findFirst().get();
        assertTrue(await(ScheduleService.getInstance().addToUserSchedule(item.getId())).isUserItem());
        // The server now holds exactly one subscription, the booking just made.
        assertEquals(1, server.state().subscriptions.size());

        // The week two ahead drops older weeks' rows; my workouts of this week, answered 304, still list it.
        assertEquals(List.of(item.getId()), ids(await(ScheduleService.getInstance().getUserSchedule(now.year, now.week))));
        WeekYear later = WeekYear.getInstance(new DateTime().plusWeeks(2));
        await(ScheduleService.getInstance().getSchedule(1, later.year, later.week));
        // The log index is taken after the later week has loaded, so the check below sees only the
        // user schedule request.
        int mine = requestCount();
        assertEquals(List.of(item.getId()), ids(await(ScheduleService.getInstance().getUserSchedule(now.year, now.week))));
        // Exactly one request, and a 304 answer carries no body, so the id list checked above
        // comes from data the app already held.
        assertEquals(List.of("GET /api/v1/user/schedule/" + now.year + "/" + now.week + " 304"), requestsSince(mine));

        int from = requestCount();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(item.getId())));
        // The fab is looked up once, before the item loads, and the same view is clicked further
        // down.
        View fab = phone.front().findViewById(R.id.fab);
        // Waits for the screen's own fetch of the item, seen as a 200 in the request log.
        assertTrue(phone.runUntil(() -> requestsSince(from).contains("GET /api/v1/schedule/" + item.getId() + " 200"), 10));
        // Lets pending work finish, so the database row read next reflects the fetched item.
        phone.settle(5, 5);
        assertTrue(await(ScheduleService.getInstance().getItemFromDb(item.getId())).isUserItem());

        // On a booked item the fab cancels the booking; the server's subscription list empties
        // first.
        fab.performClick();
        assertTrue(phone.runUntil(() -> server.state().subscriptions.isEmpty(), 10));
        // the app clears its flag once the server's answer is back
        assertTrue(phone.runUntil(() -> !await(ScheduleService.getInstance().getItemFromDb(item.getId())).isUserItem(), 10));

        // A class that comes without its workout, at the time of another: the week still loads, with both.
        JsonObject bare = new JsonParser().parse("{\"id\": 199, \"club\": 1, \"day\": 1, \"time\": \"08:00\", \"workout\": 99}").getAsJsonObject();
        synchronized (server.state()) {
            // The slot is added under the state lock, and the finally block removes the same
            // object, so later tests see the server data as before.
            server.state().data.getAsJsonArray("slots").add(bare);
        }
        try {
            // At least one loaded item has a null workout, so the week still loads with the slot
            // whose workout is not supplied.
            assertTrue(await(ScheduleService.getInstance().getSchedule(1, now.year, now.week)).stream().anyMatch(i -> i.getWorkout() == null));
        } finally {
            synchronized (server.state()) {
                server.state().data.getAsJsonArray("slots").remove(bare);
            }
        }
    }
}
