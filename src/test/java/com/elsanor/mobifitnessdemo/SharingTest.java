package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SharingTest extends AppTest {

    /** Launcher, club choice and intro to the home screen, then the member 100001 logs in. */
    private void toHomeLoggedIn() {
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 30));
        ListView clubs = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> clubs.getCount() > 2, 10));
        int position = 0;
        while (((CityClubAdapterItem) clubs.getItemAtPosition(position)).club == null) {
            position++;
        }
        long clubId = ((CityClubAdapterItem) clubs.getItemAtPosition(position)).club.getId();
        shadowOf(clubs).performItemClick(position);
        assertTrue(phone.runUntil(() -> phone.front() instanceof LoyaltyIntroActivity, 10));
        phone.front().findViewById(R.id.nextButton).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 10));
        boolean[] loggedIn = {false};
        LoginService.getInstance().login("100001", "1234", clubId).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                loggedIn[0] = true;
            }
        });
        assertTrue(phone.runUntil(() -> loggedIn[0], 10));
        phone.settle(5, 10);
    }

    /** Runs the activity the front one started for a result (a sign-in stand-in) and hands its answer back. */
    private void answerStartedForResult() throws Exception {
        ShadowActivity front = shadowOf(phone.front());
        ShadowActivity.IntentForResult started = front.getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity answering = Robolectric.buildActivity(type, started.intent).setup().get();
        front.receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    /** Hands the result of a share screen that finished back to the activity that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private int historyCount(String comment) {
        int count = 0;
        synchronized (server.state()) {
            for (JsonElement member : server.state().data.getAsJsonArray("members")) {
                if (member.getAsJsonObject().get("card").getAsString().equals("100001")) {
                    for (JsonElement entry : member.getAsJsonObject().getAsJsonArray("history")) {
                        if (((JsonObject) entry).get("comment").getAsString().equals(comment)) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    @Test
    public void foursquareCheckInAtTheNearestClubEarnsPoints() throws Exception {
        toHomeLoggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        shadowOf(phone.front()).clickMenuItem(R.id.menu_share_foursquare);
        answerStartedForResult(); // sign-in: the code
        answerStartedForResult(); // token exchange
        phone.settle(3, 10);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7660);
        here.setLongitude(37.6050);
        shadowOf(locations).simulateLocation(here);
        assertTrue(phone.runUntil(() -> historyCount("Foursquare check-in") == 1, 10));
        synchronized (server.state()) {
            assertEquals(1, server.outside().checkins.size());
            JsonObject checkin = server.outside().checkins.get(0);
            assertEquals("venue1", checkin.get("venueId").getAsString());
            assertEquals("I am working out at World of Fitness Tverskaya", checkin.get("shout").getAsString());
        }
    }

    @Test
    public void twitterPostsTheHashtagThenUploadsAnImageBeforeItsPost() throws Exception {
        toHomeLoggedIn();
        Activity home = phone.front();
        shadowOf(home).clickMenuItem(R.id.menu_share_twitter);
        assertTrue(phone.runUntil(() -> phone.front() instanceof TwitterShareActivity, 10));
        Activity share = phone.settle(3, 10);
        shadowOf(share).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(() -> phone.front() == home, 10));
        returnResult(share, home);
        assertTrue(phone.runUntil(() -> historyCount("Tweet about the club") == 1, 10));
        synchronized (server.state()) {
            assertEquals("#worldfit", server.outside().tweets.get(0).get("text").getAsString());
        }

        // The same status again: Twitter refuses a duplicate, the screen shows the error and stays.
        shadowOf(home).clickMenuItem(R.id.menu_share_twitter);
        assertTrue(phone.runUntil(() -> phone.front() instanceof TwitterShareActivity && phone.front() != share, 10));
        Activity again = phone.settle(3, 10);
        shadowOf(again).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(() -> again.getString(R.string.social_post_unknown_error).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertTrue(!again.isFinishing());

        // A news share: a message past 140 characters is cut, the image goes up first, the post names its media id.
        File image = new File(home.getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47});
        String message = "#worldfit " + "a".repeat(150);
        Activity withImage = phone.start(new Intent(home, TwitterShareActivity.class)
                .putExtras(TwitterShareActivity.getIntentExtras(message, Uri.fromFile(image))));
        phone.settle(3, 10);
        shadowOf(withImage).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(withImage::isFinishing, 10));
        synchronized (server.state()) {
            assertEquals(2, server.outside().tweets.size());
            JsonObject tweet = server.outside().tweets.get(1);
            assertEquals(message.substring(0, 140), tweet.get("text").getAsString());
            assertEquals(1, server.outside().media.size());
            assertEquals(server.outside().media.keySet().iterator().next(), tweet.get("media_ids").getAsString());
        }
    }
}
