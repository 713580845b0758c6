/*
 * Walks the app's social sharing flows through Foursquare, Twitter, Instagram, Facebook and VK,
 * and checks the rule that decides when a post earns points. Each flow starts on the home screen
 * with member 100001 logged in. It drives the screens through Robolectric shadows: menu clicks,
 * WebView redirects played through the page's WebViewClient, and results of finished activities
 * handed back by hand. It then checks what the outside services recorded under server.outside(),
 * read under the server.state() lock, and the member's points history through historyCount.
 * Robolectric does not deliver activity results on its own, so answerStartedForResult and
 * returnResult pass them back in the order the app would get them.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.activity.VideoPlayerActivity;
import com.elsanor.mobifitnessdemo.activity.VkShareActivity;
import com.elsanor.mobifitnessdemo.fragment.VideosFragment;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.google.gson.JsonObject;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import clubserver.OutsideServers;

public class SharingTest extends AppTest {

    /** Launcher, club choice and intro to the home screen, then the member 100001 logs in. */
    private void toHomeLoggedIn() {
        HomeFlow.firstStart(phone, 1);
        HomeFlow.logIn(phone, "100001", "1234", 1);
        // Lets the login's follow-up work run before a test opens a menu on the home screen.
        phone.settle(5, 10);
    }

    /** Runs the activity the front one started for a result (a sign-in stand-in) and hands its answer back. */
    private void answerStartedForResult() throws Exception {
        ShadowActivity front = shadowOf(phone.front());
        ShadowActivity.IntentForResult started = front.getNextStartedActivityForResult();
        // Also clears the application's record of started activities, so later calls to
        // getNextStartedActivity see only starts made after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume; it sets its result during
        // that, and that code and intent are handed to the front activity.
        Activity answering = Robolectric.buildActivity(type, started.intent).setup().get();
        front.receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    /** Hands the result of a share screen that finished back to the activity that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        // The caller receives the finished screen's own intent as the request, together with the
        // result code and data the finished screen set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private int historyCount(String comment) {
        // Counts history entries of member 100001 with the given comment in the server's state;
        // the tests wait for this count to reach a target.
        return HomeFlow.historyCount(server.state(), "100001", comment);
    }

    @Test
    public void foursquareCheckInAtTheNearestClubEarnsPoints() throws Exception {
        toHomeLoggedIn();
        // Fine location is granted and the GPS provider enabled, so the app can listen for a
        // location without asking.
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
        // The simulated fix is delivered to listeners on the GPS provider, which starts the
        // check-in at the nearest club.
        shadowOf(locations).simulateLocation(here);
        // One history entry with the check-in comment shows the points were recorded on the club
        // server as well.
        assertTrue(phone.runUntil(() -> historyCount("Foursquare check-in") == 1, 10));
        synchronized (server.state()) {
            // Exactly one check-in reached the outside service, for venue1, with the club's name
            // in the shout.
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
        // Sending finishes the share screen and home comes back to the front; the result is then
        // handed back by hand.
        assertTrue(phone.runUntil(() -> phone.front() == home, 10));
        returnResult(share, home);
        assertTrue(phone.runUntil(() -> historyCount("Tweet about the club") == 1, 10));
        synchronized (server.state()) {
            // The first tweet carries only the hashtag.
            assertEquals("#worldfit", server.outside().tweets.get(0).get("text").getAsString());
        }

        // The same status again: Twitter refuses a duplicate, the screen shows the error and stays.
        shadowOf(home).clickMenuItem(R.id.menu_share_twitter);
        // The check against share makes sure a new share screen came up, not the one from the
        // first post.
        assertTrue(phone.runUntil(() -> phone.front() instanceof TwitterShareActivity && phone.front() != share, 10));
        Activity again = phone.settle(3, 10);
        shadowOf(again).clickMenuItem(R.id.menu_send);
        // The outside service refuses the repeated status, and the toast shows the generic
        // unknown-error string.
        assertTrue(phone.runUntil(() -> again.getString(R.string.social_post_unknown_error).equals(ShadowToast.getTextOfLatestToast()), 10));
        // The share screen stays open after the refusal rather than finishing.
        assertTrue(!again.isFinishing());

        // A news share: a message past 140 characters is cut, the image goes up first, the post names its media id.
        File image = new File(home.getCacheDir(), "share.png");
        // A small file in the cache directory gives the share screen an image file to read and
        // upload.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47});
        // 10 + 150 = 160 characters, past the limit of 140, so the posted text must be its first
        // 140.
        String message = "#worldfit " + "a".repeat(150);
        Activity withImage = phone.start(new Intent(home, TwitterShareActivity.class)
                .putExtras(TwitterShareActivity.getIntentExtras(message, Uri.fromFile(image))));
        phone.settle(3, 10);
        shadowOf(withImage).clickMenuItem(R.id.menu_send);
        // The screen finishing marks the end of the upload and the post.
        assertTrue(phone.runUntil(withImage::isFinishing, 10));
        synchronized (server.state()) {
            assertEquals(2, server.outside().tweets.size());
            JsonObject tweet = server.outside().tweets.get(1);
            assertEquals(message.substring(0, 140), tweet.get("text").getAsString());
            assertEquals(1, server.outside().media.size());
            // The one media key the upload created is the id the second tweet names.
            assertEquals(server.outside().media.keySet().iterator().next(), tweet.get("media_ids").getAsString());
        }
    }

    @Test
    public void instagramPostWithTheHashtagEarnsPointsOnReturn() throws Exception {
        toHomeLoggedIn();
        Activity home = phone.front();
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // The package is registered so the share can go to it; the send intent below is checked
        // for this package name.
        shadowOf(home.getPackageManager()).installPackage(instagram);
        shadowOf(home).clickMenuItem(R.id.menu_share_instagram);
        phone.settle(3, 10);
        // Instagram's sign-in page redirects to the callback with a code; the token comes from the replacement.
        Dialog signIn = ShadowDialog.getLatestDialog();
        // The page is the first child of the sign-in dialog's content view.
        WebView page = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        // Passing the callback URL with a code to the page's client plays the redirect the sign-in
        // page would make.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, home.getString(R.string.instagram_callback_url) + "?code=abc");
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10));
        // The source chooser: gallery; the picked image goes to the Instagram app.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the gallery.
        shadowOf(chooser.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The gallery answers RESULT_OK with a content URI as the picked image.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The next started activity is the send intent to Instagram, with the hashtag as its text.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("#worldfit", send.getStringExtra(Intent.EXTRA_TEXT));
        // The member posts in Instagram (at least the 2 s the fragment waits for) and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // While the app is paused, a post whose hashtag differs from #worldfit only in case is
        // placed on the outside service, timed now in seconds.
        server.outside().postToInstagram("ig-abc", "Morning run #WorldFit", System.currentTimeMillis() / 1000);
        // 2100 ms is just past the 2 s the fragment waits, so the resume comes after that wait.
        long back = System.currentTimeMillis() + 2100;
        phone.runUntil(() -> System.currentTimeMillis() > back, 5);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // A single history entry with the Instagram comment shows the post was matched and earned
        // points.
        assertTrue(phone.runUntil(() -> historyCount("Photo on Instagram") == 1, 10));

        // Back from Instagram once more and leaving at once: the captions that arrive after the screen has gone are dropped.
        shadowOf(home).clickMenuItem(R.id.menu_share_instagram);
        // A new chooser dialog must appear, not the one from the first share.
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() != chooser && ShadowDialog.getLatestDialog() instanceof AlertDialog, 10));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        // The second share again goes to the Instagram package.
        assertEquals("com.instagram.android", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        long again = System.currentTimeMillis() + 2100;
        phone.runUntil(() -> System.currentTimeMillis() > again, 5);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Pausing right after the resume and then destroying leaves the captions to arrive after
        // the screen has gone.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions on this thread are gathered into crashes, and the previous handler
        // is put back after the wait.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        long gone = System.currentTimeMillis() + 2000;
        phone.runUntil(() -> System.currentTimeMillis() > gone, 5);
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        // No crash was gathered while the late answers came in.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void facebookShareFromItsFeedDialogEarnsPoints() throws Exception {
        toHomeLoggedIn();
        Activity home = phone.front();
        // A phone grants INTERNET at install; this host has no ad id service for the SDK to bind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(home).clickMenuItem(R.id.menu_share_facebook);
        // Without the Facebook app the SDK opens its feed dialog; once posted, the page redirects with the post id.
        assertTrue(phone.runUntil(() -> phone.front() instanceof FacebookActivity, 10));
        Activity facebook = phone.settle(3, 10);
        // The feed dialog is found among all shown dialogs by its type, since other dialogs may
        // also have been shown.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebDialog).findFirst().get();
        Field webView = WebDialog.class.getDeclaredField("webView");
        webView.setAccessible(true);
        // WebDialog keeps its page in a private field named webView, which reflection reads here.
        WebView page = (WebView) webView.get(dialog);
        // The URL the dialog loaded names the club's site, URL-encoded, as its link parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("link=http%3A%2F%2Fworldfit.example.com"));
        // The success redirect with a post id is played through the page's client, as the feed
        // dialog would after posting.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?post_id=1_2");
        assertTrue(phone.runUntil(() -> phone.front() == home, 10));
        // The finished Facebook activity's result is handed to home.
        returnResult(facebook, home);
        assertTrue(phone.runUntil(() -> historyCount("Post about the club on Facebook") == 1, 10));
        // the message comes once the server's answer is back
        ArrayList<View> shown = new ArrayList<>();
        // Each poll clears the list and searches the home window for views showing the success
        // message; exactly one must be found.
        assertTrue(phone.runUntil(() -> {
            shown.clear();
            home.getWindow().getDecorView().findViewsWithText(shown, home.getString(R.string.shared_successfully_message), View.FIND_VIEWS_WITH_TEXT);
            return shown.size() == 1;
        }, 10));
    }

    /** The phone resolves VK's API host, which the SDK names itself, to the replacement (once a process). */
    private static void pointVkApiHere() throws IOException {
        // Built before the factory is set, so it keeps the default https handler; new URL(https,
        // spec) below reuses that handler for other hosts instead of calling this factory again.
        URL https = new URL("https://api.vk.com/");
        try {
            // A URL stream handler factory can be set only once per JVM; a second call throws an
            // Error, caught below. Returning null for other protocols leaves their default
            // handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Requests to api.vk.com go to the test server's VK path with the same file
                    // part, that is the path and the query.
                    return u.getHost().equals("api.vk.com") ? new URL(server.getBaseUrl() + OutsideServers.VK + u.getFile()).openConnection()
                            : new URL(https, u.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // an earlier test of this process
        }
    }

    /** Plays VK's sign-in page: it redirects with the token, and the SDK's activity hands it to the share screen. */
    private Activity signInToVk(String token) {
        assertTrue(phone.runUntil(() -> phone.front() instanceof VKServiceActivity, 10));
        Activity service = phone.settle(3, 10);
        // The sign-in page is the WebView with the SDK's copyUrl id in the latest dialog.
        WebView page = ShadowDialog.getLatestDialog().findViewById(com.vk.sdk.R.id.copyUrl);
        // Plays the redirect to the blank page with the token in the fragment, expires_in=0 and
        // user id 7.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://oauth.vk.com/blank.html#access_token=" + token + "&expires_in=0&user_id=7");
        assertTrue(phone.runUntil(() -> !(phone.front() instanceof VKServiceActivity), 10));
        // The SDK's activity has finished, and its result goes to the screen now in front, the
        // share screen.
        returnResult(service, phone.front());
        return phone.settle(3, 10);
    }

    @Test
    public void vkPostsAfterSigningInAgainAndEarnsPoints() throws Exception {
        // Set before any flow, so the SDK's calls to api.vk.com reach the test server.
        pointVkApiHere();
        toHomeLoggedIn();
        Activity home = phone.front();
        shadowOf(home).clickMenuItem(R.id.menu_share_vk);
        // No session: sign-in. The token handed back is one VK no longer accepts, so the post fails with error 5.
        Activity share = signInToVk("vk-expired");
        assertTrue(share instanceof VkShareActivity);
        shadowOf(share).clickMenuItem(R.id.menu_send);
        // The screen signs in again, then posts.
        assertTrue(share == signInToVk(server.outside().signInToVk("7")));
        shadowOf(share).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(() -> phone.front() == home, 10));
        returnResult(share, home);
        // The member's history already holds one VK post from 2016.
        assertTrue(phone.runUntil(() -> historyCount("Post about the club on VK") == 2, 10));
        synchronized (server.state()) {
            // The first wall post carries only the hashtag.
            assertEquals("#worldfit", server.outside().wallPosts.get(0).get("message").getAsString());
        }

        // A news share, in the session kept: the photo goes up first and the post carries it.
        File image = new File(home.getCacheDir(), "share.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 0x50, 0x4e, 0x47});
        // The message holds the hashtag, a newline and a title, along with the image URI.
        Activity withImage = phone.start(new Intent(home, VkShareActivity.class)
                .putExtras(VkShareActivity.getIntentExtras("#worldfit\nOpen day", Uri.fromFile(image))));
        phone.settle(3, 10);
        shadowOf(withImage).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(withImage::isFinishing, 10));
        synchronized (server.state()) {
            assertEquals(2, server.outside().wallPosts.size());
            // The second post's attachment is a photo of user 7: "photo7_" followed by digits.
            assertTrue(server.outside().wallPosts.get(1).get("attachments").getAsString().matches("photo7_\\d+"));
        }

        // A video, offered after the player: VK posts its link, and the video's share earns its own points.
        Activity news = phone.start(new Intent(home, NewsListActivity.class));
        TabLayout tabs = news.findViewById(R.id.sliding_tabs);
        // Waits for the two tabs; the second tab holds the videos list.
        assertTrue(phone.runUntil(() -> tabs.getTabCount() == 2, 10));
        tabs.getTabAt(1).select();
        ListView videos = phone.listOf(VideosFragment.class);
        assertTrue(phone.runUntil(() -> videos.getChildCount() > 0, 10));
        // Opens the first video in the list, which starts the player.
        shadowOf(videos).performItemClick(0);
        assertTrue(phone.runUntil(() -> phone.front() instanceof VideoPlayerActivity, 10));
        Activity player = phone.front();
        player.finish();
        // The player is finished and its result handed to the news screen, which then offers the
        // share screen.
        returnResult(player, news);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ShareVideoActivity, 10));
        Activity offer = phone.settle(3, 10);
        // The VK button on the offer screen opens the VK share screen for the video.
        offer.findViewById(R.id.vk_button).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof VkShareActivity, 10));
        Activity videoShare = phone.settle(3, 10);
        shadowOf(videoShare).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(videoShare::isFinishing, 10));
        // Results pass back down the chain: the share screen's to the offer screen, then the offer
        // screen's to the news screen.
        returnResult(videoShare, offer);
        assertTrue(phone.runUntil(offer::isFinishing, 10));
        returnResult(offer, news);
        assertTrue(phone.runUntil(() -> historyCount("Video shared on VK") == 1, 10));
        synchronized (server.state()) {
            // The third wall post's attachment is the video's link.
            assertEquals("https://www.youtube.com/watch?v=1f8yoFFdkcY", server.outside().wallPosts.get(2).get("attachments").getAsString());
        }
    }

    @Test
    public void pointsNeedTheHashtagOrTheSiteWhenEitherIsSet() {
        // The hashtag alone is what the network tests post; here the site alone, and neither.
        assertTrue(Utils.shouldGivePoints("See HTTP://WorldFit.example.com", "#worldfit", "http://worldfit.example.com"));
        assertFalse(Utils.shouldGivePoints("Morning run", "#worldfit", "http://worldfit.example.com"));
        // Null text earns nothing, with only the hashtag set and the site empty.
        assertFalse(Utils.shouldGivePoints(null, "#worldfit", ""));
        // With neither set, any text earns them.
        assertTrue(Utils.shouldGivePoints("Morning run", null, ""));
        // Empty text earns nothing, even with neither set.
        assertFalse(Utils.shouldGivePoints("", null, null));
    }
}
