/*
 * Exercises the app's HTTP client against the local club server, reading the server's request log
 * through requestCount and requestsSince and the app's ETag table through the database. Each ETag
 * row is keyed by a request name such as CLUBS or SCHEDULE_club_year_week, so hasEtag shows which
 * answers the app can revalidate with 304. Tests either call services directly and wait on their
 * observables with await or result, or drive screens on the simulated phone. network(false) takes
 * the connection away. One test replaces the club server with a local HttpServer on the same port
 * and starts a fresh club server in its finally block.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.LoginActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.fragment.WeekYear;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import clubserver.ClubServer;
import rx.Observable;

/** The app's server client: token, ETags and 304, error answers and no network, as the app's screens and services meet them. */
public class ServerApiTest extends ApiTestBase {

    /**
     * Gives the DAO of stored ETags, whose id is the request key.
     */
    private RuntimeExceptionDao<Etag, String> etags() {
        return DatabaseHelper.getInstance().getEtagDao();
    }

    /**
     * Reports whether a row with this request key exists in the ETag table.
     */
    private boolean hasEtag(String request) {
        return etags().idExists(request);
    }

    @Test
    public void firstStartFillsTheDatabaseAndASecondStartIsAnswered304() throws Exception {
        HomeFlow.firstStart(phone, 1);
        ViewPager news = phone.front().findViewById(R.id.pager);
        assertTrue(phone.runUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 1, 10));
        int newsShown = news.getAdapter().getCount();
        WeekYear now = WeekYear.getInstance(new DateTime());
        // The first start must leave an ETag for clubs, settings, news and the current week's user
        // schedule. The user schedule key carries the year and week number.
        for (String key : new String[]{"CLUBS", "SETTINGS", "NEWS", "USER_SCHEDULE_" + now.year + "_" + now.week}) {
            assertTrue(key, hasEtag(key));
        }

        restart();
        // Marks the log position so that only requests after the restart are examined.
        int from = requestCount();
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 30));
        ViewPager newsAgain = phone.front().findViewById(R.id.pager);
        assertTrue(phone.runUntil(() -> newsAgain.getAdapter() != null && newsAgain.getAdapter().getCount() == newsShown, 10));
        phone.settle(10, 10);
        List<String> second = requestsSince(from);
        for (String path : new String[]{"news", "clubs", "settings"}) {
            // Each of the three must be revalidated with a 304 and not fetched again with a 200.
            assertTrue(second.toString(), second.contains("GET /api/v1/" + path + " 304"));
            assertFalse(second.toString(), second.contains("GET /api/v1/" + path + " 200"));
        }
        // No token request after the restart: the stored token is reused.
        assertFalse(second.toString(), second.stream().anyMatch(r -> r.contains("access_token")));
        // The clubs kept in the database after the 304 answers are still three.
        assertEquals(3, await(ClubService.getInstance().getClubsFromDb()).size());
    }

    @Test
    public void scheduleWeekTagsGoWithTheRowsTheyStandFor() {
        // Fixes the server's clock, so the weeks it publishes do not depend on the real date. The
        // last line of the test resets it.
        server.state().clock = Clock.fixed(Instant.parse("2026-06-03T10:00:00Z"), ZoneOffset.UTC);
        ScheduleService schedule = ScheduleService.getInstance();
        int week10 = await(schedule.getSchedule(1, 2026, 10)).size();
        assertTrue(week10 > 0);
        assertTrue(hasEtag("SCHEDULE_1_2026_10"));

        // Week 12 drops the rows of week 10 and, with them, its tag.
        await(schedule.getSchedule(1, 2026, 12));
        assertFalse(hasEtag("SCHEDULE_1_2026_10"));
        assertTrue(hasEtag("SCHEDULE_1_2026_12"));
        // Week 10 is fetched in full again and yields as many rows as the first time.
        assertEquals(week10, await(schedule.getSchedule(1, 2026, 10)).size());

        // A repeated week is answered 304 and shown from the database.
        int from = requestCount();
        assertEquals(week10, await(schedule.getSchedule(1, 2026, 12)).size());
        // The week 12 tag survived the reload of week 10, so the repeat is the only request and is
        // answered 304.
        assertEquals(List.of("GET /api/v1/clubs/1/schedule/2026/12 304"), requestsSince(from));

        // From week 2 on, the rows of the past year go, and so do its tags.
        int week52 = await(schedule.getSchedule(1, 2025, 52)).size();
        await(schedule.getSchedule(1, 2026, 2));
        assertFalse(hasEtag("SCHEDULE_1_2025_52"));
        // The past-year week can still be loaded again after its rows and tag went.
        assertEquals(week52, await(schedule.getSchedule(1, 2025, 52)).size());
        server.state().clock = Clock.systemDefaultZone();
    }

    @Test
    public void aForgottenTokenIsRenewedOnceForConcurrentCallers() {
        await(ClubService.getInstance().getClubs());
        synchronized (server.state()) {
            // Clearing the server's sessions makes the app's stored token unknown to the server.
            server.state().sessions.clear();
        }
        int from = requestCount();
        // Five calls from different services are built and then subscribed together, so they all
        // meet the rejected token at once.
        List<Observable<?>> calls = List.of(VideoService.getInstance().getVideos(), PointsService.getInstance().getInfo(),
                NewsService.getInstance().getNewsList(), TrainerService.getInstance().getAllTrainersDbFirst(),
                SettingsService.getInstance().getSettings());
        List<AtomicReference<Object>> answers = calls.stream().map(c -> new AtomicReference<>()).collect(Collectors.toList());
        for (int i = 0; i < calls.size(); i++) {
            AtomicReference<Object> answer = answers.get(i);
            // A value and an error land in the same reference, so the wait ends either way. The
            // check below then rejects anything but data.
            calls.get(i).subscribe(answer::set, answer::set);
        }
        assertTrue(phone.runUntil(() -> answers.stream().allMatch(a -> a.get() != null), 30));
        for (AtomicReference<Object> answer : answers) {
            Object value = answer.get();
            // Each answer must be Settings or a non-empty collection, which rules out an error as
            // an answer.
            assertTrue(String.valueOf(value), value instanceof Settings || value instanceof Collection && !((Collection<?>) value).isEmpty());
        }
        // Only one token request is made for all five callers, and the server is left with a
        // single session.
        assertEquals(requestsSince(from).toString(), 1, requestsSince(from).stream().filter(r -> r.contains("access_token")).count());
        assertEquals(1, server.state().sessions.size());
    }

    @Test
    public void withoutNetworkTheFirstStartSaysSo() {
        // Without a token and without a network, the first start cannot get past the splash
        // screen.
        forgetToken();
        network(false);
        phone.launch();
        View error = phone.front().findViewById(R.id.errorContainer);
        assertTrue(phone.runUntil(() -> error.getVisibility() == View.VISIBLE, 10));
        phone.settle(10, 10);
        assertTrue(phone.front() instanceof SplashActivity);
        assertEquals("No network connection", ((TextView) phone.front().findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AdapterView<?> club = phone.front().findViewById(R.id.clubSpinner);
        assertTrue(phone.runUntil(() -> club.getCount() > 0, 20));
        // Each entry holds a card, a password and the toast that the login must produce.
        String[][] tries = {{"100001", "wrong", "Incorrect password"}, {"100003", "0000", "This card is blocked"}};
        for (String[] attempt : tries) {
            ((EditText) phone.front().findViewById(R.id.card)).setText(attempt[0]);
            ((EditText) phone.front().findViewById(R.id.password)).setText(attempt[1]);
            // Counts toasts before the click, so the wait sees only the toast this attempt shows.
            int toasts = ShadowToast.shownToastCount();
            phone.front().findViewById(R.id.loginButton).performClick();
            assertTrue(attempt[0], phone.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10));
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
        }
        network(false);
        int toasts = ShadowToast.shownToastCount();
        phone.front().findViewById(R.id.loginButton).performClick();
        assertTrue(phone.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10));
        // With the network off, the login reports no connection and stays on the login screen.
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.front() instanceof LoginActivity);
        synchronized (server.state()) {
            // No failed attempt may leave a server session with a card bound to it.
            server.state().sessions.values().forEach(s -> assertNull(s.card));
        }
    }

    /** Answers of a server in error, one at a time, from a stand-in on the app's port: status, body, the type read, its message. */
    @Test
    public void errorAnswersMapToTheirTypesAndMessages() throws Exception {
        // Each row holds the status, the body, the expected error type and its message. A code in
        // the body decides the type before the status does: 404 with code 1004 is CARD_NOT_SET,
        // while an empty 404 is WRONG_FRANCHISE_CODE. A 423 with code 0 reads as a blocked card,
        // and a 403 with code 0 as try later.
        Object[][] cases = {
                {400, "{\"code\":1001}", ApiErrorType.TRY_LATER, "Please try again later"},
                {400, "{\"code\":1002}", ApiErrorType.PHONE_NO_SET, "Phone number is not set"},
                {400, "{\"code\":1003}", ApiErrorType.INVALID_PHONE, "Invalid phone number"},
                {404, "{\"code\":1004}", ApiErrorType.CARD_NOT_SET, "Card number is not set"},
                {400, "{\"code\":1005}", ApiErrorType.PASSWORD_NOT_SET, "Password is not set"},
                {400, "{\"code\":1006}", ApiErrorType.CARD_IS_BLOCKED, "This card is blocked"},
                {400, "{\"code\":1007}", ApiErrorType.PHONE_CONNECTED_TO_ANOTHER_CARD, "This phone is connected to another card"},
                {400, "{\"code\":1008}", ApiErrorType.INCORRECT_PASSWORD, "Incorrect password"},
                {400, "{\"code\":1009}", ApiErrorType.EXCEEDED_MAX_REGISTRATION_ATTEMPTS, "Too many registration attempts"},
                {400, "{\"code\":1010}", ApiErrorType.CARD_CONNECTED_TO_ANOTHER_PHONE, "This card is connected to another phone"},
                {401, "", ApiErrorType.NOT_AUTHORIZED, "Something went wrong"},
                {403, "{\"code\":0}", ApiErrorType.TRY_LATER, "Please try again later"},
                {404, "", ApiErrorType.WRONG_FRANCHISE_CODE, "Something went wrong"},
                {423, "{\"code\":0}", ApiErrorType.CARD_IS_BLOCKED, "This card is blocked"},
                {500, "<html>oops</html>", ApiErrorType.UNKNOWN_ERROR, "Something went wrong"},
        };
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Stops the club server first to free its port for the local HttpServer.
        server.stop();
        HttpServer standIn = HttpServer.create(new InetSocketAddress("127.0.0.1", ClubServer.DEFAULT_PORT), 0);
        standIn.createContext("/", exchange -> {
            // Token requests always get a 200 with a token, so the login reaches the call whose
            // answer is under test.
            boolean token = exchange.getRequestURI().getPath().contains("oauth/access_token");
            byte[] body = (token ? "{\"access_token\":\"t\"}" : (String) answer.get()[1]).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all. A length of 0 would mean a
            // chunked body.
            exchange.sendResponseHeaders(token ? 200 : (Integer) answer.get()[0], body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        standIn.start();
        try {
            for (Object[] c : cases) {
                answer.set(c);
                // result gives the error the login ends with, which must be an ApiException of the
                // row's type.
                Object error = result(LoginService.getInstance().login("100001", "1234", 1));
                assertTrue(c[0] + " " + c[1] + ": " + error, error instanceof ApiException);
                assertEquals(c[0] + " " + c[1], c[2], ((ApiException) error).errorType);
                assertEquals(c[3], ErrorUtils.getErrorMessageText((Throwable) error));
            }
            // 423 means a blocked card only for the login.
            answer.set(new Object[]{423, "{\"code\":0}"});
            // The same 423 on the video list is read as an unknown error.
            assertEquals(ApiErrorType.UNKNOWN_ERROR, ((ApiException) result(VideoService.getInstance().getVideos())).errorType);
        } finally {
            standIn.stop(0);
            // Starts a fresh club server on its default port and stores it in the shared field for
            // later tests.
            server = ClubServer.start(ClubServer.DEFAULT_PORT, ClubServer.DEFAULT_DATA);
        }
    }
}
