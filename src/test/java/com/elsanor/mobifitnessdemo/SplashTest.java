/*
 * Checks the splash screen's start: an error view with a retry while the server is down, a single
 * start of the next screen when the splash is recreated during its wait, and a start straight to
 * the main screen once a club is chosen and the intro seen. Tests use the phone driver from
 * AppTest and, for a second launch, a fresh AppDriver.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.SplashActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import clubserver.ClubServer;

public class SplashTest extends AppTest {

    @Test
    public void retryAfterAFailedStartLoadsSettingsAndClubsAgain() throws Exception {
        // The server is stopped before launch, so the start-up loads fail.
        server.stop();
        Activity splash = phone.launch();
        View error = splash.findViewById(R.id.errorContainer);
        assertTrue(phone.runUntil(() -> error.getVisibility() == View.VISIBLE, 30));
        assertTrue(((TextView) splash.findViewById(R.id.errorText)).getText().length() > 0);
        // After a further wait the splash is still in front, so the failed start opened no other
        // screen.
        phone.settle(25, 10);
        assertTrue(phone.front() == splash);

        // A new server on the default port and data is stored in the shared field, so the retry
        // can reach it.
        server = ClubServer.start(ClubServer.DEFAULT_PORT, ClubServer.DEFAULT_DATA);
        splash.findViewById(R.id.retryButton).performClick();
        // Retry hides the error at once, before the loads finish.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 20));
    }

    @Test
    public void aSplashRecreatedWhileWaitingOpensTheNextScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // the loads end before the 2 s do
        for (int i = 0; i < 20 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        splash.recreate();
        // 40 rounds, each advancing the main looper 100 ms, 4 s in all, well past the 2 s wait.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ClubsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After ClubsActivity no other start is queued, so the next screen was started only once.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStartWithTheClubChosenAndTheIntroSeenGoesHome() {
        HomeFlow.toHome(phone, 3);
        // A fresh driver launches the app again with the club choice and intro state kept from the
        // first run.
        AppDriver again = new AppDriver();
        again.launch();
        assertTrue(again.runUntil(() -> again.front() instanceof StartActivity, 20));
    }
}
