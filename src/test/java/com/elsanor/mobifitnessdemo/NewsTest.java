/*
 * Tests the news screens: the drawer's News row, the news list with its video tab, the details
 * screen with its share block, and playing and sharing a video. Screens are reached through the
 * first start (chooseClub) or by starting an activity directly with an intent. Lists and images
 * load asynchronously, so every check waits with phone.runUntil first.
 * withVideosOffTheNewsListStandsAlone changes a flag in shared server data and puts it back in a
 * finally block. The static find is a depth-first search for a view by its text, which the drawer
 * test uses to reach the News row.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.TwitterShareActivity;
import com.elsanor.mobifitnessdemo.activity.VideoPlayerActivity;
import com.elsanor.mobifitnessdemo.fragment.NewsListFragment;
import com.elsanor.mobifitnessdemo.fragment.VideosFragment;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsTest extends AppTest {

    @Test
    public void drawerOpensTheDefaultClubsNewsNewestFirstBesideAVideoTab() {
        // Club 1 is chosen on first start and becomes the default club the news list filters by.
        chooseClub(1);
        // The match is the row's label. The loop climbs through its parents to the first clickable
        // one, which is the row that reacts to taps.
        View drawerRow = find(phone.front().getWindow().getDecorView(), "News");
        while (!drawerRow.isClickable()) drawerRow = (View) drawerRow.getParent();
        drawerRow.performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof NewsListActivity, 10));

        TabLayout tabs = phone.front().findViewById(R.id.sliding_tabs);
        // Tabs are added only after the screen learns that videos are on, so the test waits for
        // both tabs.
        assertTrue(phone.runUntil(() -> tabs.getTabCount() == 2, 10));
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Video", tabs.getTabAt(1).getText().toString());
        ListView list = phone.listOf(NewsListFragment.class);
        assertTrue(phone.runUntil(() -> list.getChildCount() > 0, 10));
        // news 5 is for the club in Yekaterinburg only
        assertEquals(Arrays.asList("Summer cards sale", "The new cycle room is open", "Yoga weekend",
                "Holiday opening hours"), titles(list));
        assertEquals("Summer cards sale", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Position 1 is "The new cycle room is open", news 2.
        shadowOf(list).performItemClick(1);
        assertTrue(phone.runUntil(() -> phone.front() instanceof NewsDetailsActivity, 10));
        assertEquals(2, phone.front().getIntent().getLongExtra("news_id", 0));
    }

    @Test
    public void newsDetailsShowTitlePhotoBodyAndTheShareBlock() {
        // News 5 is opened directly, with no club chosen, so the club filter does not apply.
        phone.start(NewsDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), 5));
        Activity details = phone.front();
        TextView title = details.findViewById(R.id.title_view);
        assertTrue(phone.runUntil(() -> title.getText().length() > 0, 10));
        assertEquals("Grand opening in Yekaterinburg", title.getText().toString());
        assertEquals("Our club on Lenina avenue opens its doors: a week of free classes.",
                ((TextView) details.findViewById(R.id.body_view)).getText().toString());
        ImageView photo = details.findViewById(R.id.ImageView);
        // The photo arrives through Picasso after a network load, so the test waits for a
        // drawable.
        assertTrue(phone.runUntil(() -> photo.getDrawable() != null, 10));

        assertTrue(details.findViewById(R.id.shareButtonsContainer).isShown());
        assertEquals("Share this news and get points", ((TextView) details.findViewById(R.id.shareTitle)).getText().toString());
        String description = ((TextView) details.findViewById(R.id.shareDescription)).getText().toString();
        assertTrue(description, description.contains("\nVK: #worldfit\nTwitter: #worldfit\nInstagram: #worldfit\n"
                + "Site: http://worldfit.example.com"));

        // A share whose photo has left the cache: a garbage collection while it loads again does not lose the share.
        Picasso.with(details).invalidate(server.getBaseUrl() + "/img/news5.png");
        details.findViewById(R.id.tw_button).performClick();
        System.gc();
        assertTrue(phone.runUntil(() -> phone.front() instanceof TwitterShareActivity, 10));

        // A details screen made again after a rotation gets the VK share's result before its news has loaded.
        Activity again = Robolectric.buildActivity(NewsDetailsActivity.class, details.getIntent()).create().get();
        shadowOf(again).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESULT_SHOULD_GIVE_POINTS", true));
    }

    @Test
    public void aVideoPlaysAndThenOffersToShareIt() {
        // The list screen is started with no club chosen.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        TabLayout tabs = phone.front().findViewById(R.id.sliding_tabs);
        assertTrue(phone.runUntil(() -> tabs.getTabCount() == 2, 10));
        tabs.getTabAt(1).select();
        ListView list = phone.listOf(VideosFragment.class);
        assertTrue(phone.runUntil(() -> list.getChildCount() > 0, 10));
        assertEquals("Cycle room tour", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.image)));

        Activity host = phone.front();
        shadowOf(list).performItemClick(0);
        assertTrue(phone.runUntil(() -> phone.front() instanceof VideoPlayerActivity, 10));
        WebView player = phone.front().findViewById(R.id.videoView);
        assertEquals("https://www.youtube.com/embed/1f8yoFFdkcY?autoplay=1", shadowOf(player).getLastLoadedUrl());

        // back from the player: the phone hands its result to the list's screen
        ShadowActivity.IntentForResult played = shadowOf(host).getNextStartedActivityForResult();
        phone.front().finish();
        assertTrue(phone.runUntil(() -> phone.front() == host, 10));
        // Even a cancelled result from the player leads to the share screen.
        shadowOf(host).receiveResult(played.intent, Activity.RESULT_CANCELED, null);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ShareVideoActivity, 10));
        assertEquals("Share this video and get points",
                ((TextView) phone.front().findViewById(R.id.shareDescription)).getText().toString());
    }

    @Test
    public void withVideosOffTheNewsListStandsAlone() {
        // This change to shared server data is made without the state lock, and the finally block
        // turns videos back on even when an assertion fails.
        JsonObject operations = server.state().data.getAsJsonObject("operations");
        operations.addProperty("video", false);
        try {
            phone.start(new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
            ListView list = phone.listOf(NewsListFragment.class);
            assertTrue(phone.runUntil(() -> list.getChildCount() > 0, 10));
            // With videos off, the tabs are hidden and the news list is shown on its own.
            assertFalse(phone.front().findViewById(R.id.tabsContainer).isShown());
            assertTrue(list.isShown());
            // no club chosen: the news of every club
            assertEquals(5, list.getCount());
        } finally {
            operations.addProperty("video", true);
        }
    }

    /** Launch, choose the club and pass the loyalty intro to the home screen. */
    private void chooseClub(long clubId) {
        // Waits for the front screen to have a club list with more than two items, meaning the
        // clubs have loaded.
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() != null && phone.front().findViewById(R.id.listView) != null
                && ((ListView) phone.front().findViewById(R.id.listView)).getCount() > 2, 30));
        ListView clubs = phone.front().findViewById(R.id.listView);
        // Items with no club are skipped. The loop stops at the first item whose club has the
        // wanted id.
        int position = 0;
        while (((CityClubAdapterItem) clubs.getItemAtPosition(position)).club == null
                || ((CityClubAdapterItem) clubs.getItemAtPosition(position)).club.getId() != clubId) {
            position++;
        }
        shadowOf(clubs).performItemClick(position);
        assertTrue(phone.runUntil(() -> phone.front() instanceof LoyaltyIntroActivity, 10));
        phone.front().findViewById(R.id.nextButton).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 10));
    }

    /**
     * Builds the titles from the adapter's News items in adapter order, so rows not yet drawn are
     * included.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((com.elsanor.mobifitnessdemo.database.News) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Searches depth-first, children in order, and returns the first TextView whose text equals
     * the given string, or null if none does. contentEquals compares the characters of any
     * CharSequence, including styled text.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
