/*
 * Robolectric tests of the about screen, driven through the shared phone and server fixtures. The
 * first test checks the version label, waits for the club's site address to arrive, then clicks
 * the site text and the platform logo and reads each started ACTION_VIEW intent. The second
 * registers a fake accelerometer, reaches home, and runs the push registration service by hand so
 * the server session gets a push token. It then shows that a shake alone leaves the about screen
 * in front, while a long press on the logo followed by a shake opens the test panel. The panel
 * shows the club id, access token and push token of the server's one session.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.AboutActivity;
import com.elsanor.mobifitnessdemo.activity.TestPanelActivity;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import clubserver.ClubState;

public class AboutTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheVersionAndOpensTheSiteAndThePlatform() {
        Activity about = phone.start(new Intent(mApp, AboutActivity.class));
        assertEquals("Version 2.3", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        TextView site = about.findViewById(R.id.club_url);
        // The site address is filled in only after the club data loads, so the test polls with
        // runUntil instead of reading the text at once.
        assertTrue(phone.runUntil(() -> site.getText().toString().equals("http://worldfit.example.com"), 10));

        site.performClick();
        // Robolectric's getNextStartedActivity takes the intent off the queue of started
        // activities, so each click's intent is read straight after that click.
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://worldfit.example.com", opened.getDataString());
        about.findViewById(R.id.platform_logo).performClick();
        opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://mobifitness.ru", opened.getDataString());
    }

    @Test
    public void aShakeWithinTenSecondsOfALongPressOnThePlatformOpensTheTestPanel() {
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow manager before the about screen opens, so the
        // screen can find one when it registers for sensor events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomeFlow.toHome(phone, 1);
        // the push registration that the application started
        Intent registration = shadowOf(mApp).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), registration.getComponent().getClassName());
        // Robolectric does not run started services by itself; handleIntent runs the registration
        // synchronously, so the server session holds the push token that the panel must show.
        Robolectric.buildIntentService(GcmRegistrationService.class, registration).create().handleIntent();

        Activity about = phone.start(new Intent(mApp, AboutActivity.class));
        // a shake alone does nothing
        shake(sensors, accelerometer);
        // After the settle, the about screen must still be in front, which shows a shake without a
        // long press is ignored.
        phone.settle(3, 5);
        assertTrue(phone.front() == about);

        about.findViewById(R.id.platform_logo).performLongClick();
        shake(sensors, accelerometer);
        assertTrue(phone.runUntil(() -> phone.front() instanceof TestPanelActivity, 10));
        Activity panel = phone.front();
        assertTrue(phone.runUntil(() -> ((TextView) panel.findViewById(R.id.clubId)).getText().toString().equals("1"), 10));
        ClubState.Session session;
        String token;
        // Server state is read under its own lock because the server changes it from other
        // threads; the test expects exactly one session, so the first key is this app's access
        // token.
        synchronized (server.state()) {
            token = server.state().sessions.keySet().iterator().next();
            session = server.state().sessions.get(token);
        }
        assertEquals(token, ((TextView) panel.findViewById(R.id.accessToken)).getText().toString());
        assertEquals(session.gcmToken, ((TextView) panel.findViewById(R.id.pushToken)).getText().toString());
    }

    /** Half a second of strong to-and-fro movement, as the accelerometer reports it. */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        long now = SystemClock.elapsedRealtimeNanos();
        // Twelve readings 50 ms apart, from now up to now plus 550 ms, with x swinging between +25
        // and −25 and y holding gravity at 9.8; timestamps are in nanoseconds, so 50_000_000 is 50
        // ms.
        for (int i = 0; i < 12; i++) {
            float x = i % 2 == 0 ? 25f : -25f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, 9.8f, 0f}).setTimestamp(now + i * 50_000_000L).build());
        }
    }
}
