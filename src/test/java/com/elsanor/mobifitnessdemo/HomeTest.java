/*
 * Drives the home screen reached after a first start with club 2 and checks its two parts: the
 * news carousel and the row of quick buttons. The carousel loads the club's news on its own, turns
 * pages on a timer that the test advances by idling the main looper, and opens a news item's
 * details when tapped. Each quick button opens its own screen. back() finishes whatever is in
 * front and waits for StartActivity to return, so every later click lands on the home screen
 * again.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;

import org.junit.Test;

import java.time.Duration;

public class HomeTest extends AppTest {

    @Test
    public void carouselShowsTheClubsNewsInTurnAndButtonsOpenTheirScreens() {
        // Sokolniki (club 2) has two of the five news: 1 and 4
        Activity home = HomeFlow.toHome(phone, 2);
        ViewPager pager = home.findViewById(R.id.pager);
        // The carousel fills its adapter after the news load, so the test waits for exactly the
        // club's two items before reading page 0.
        assertTrue(phone.runUntil(() -> pager.getAdapter().getCount() == 2, 10));
        TextView title = pager.getChildAt(0).findViewById(R.id.title);
        assertEquals("Summer cards sale", title.getText().toString());
        // The picture leaves the title room to show whole on the host's screen (320x470 dp).
        assertTrue(title.getHeight() > 0 && title.getBottom() <= pager.getHeight());
        assertEquals(0, pager.getCurrentItem());
        // Each 6000 ms of main-looper time moves the carousel one page. With two pages it goes 0
        // to 1, then wraps back to 0, which the second idle checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(0, pager.getCurrentItem());

        // Page 0 is news 1 ("Summer cards sale"), so its details screen must receive news_id 1.
        pager.getChildAt(0).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof NewsDetailsActivity, 10));
        assertEquals(1, phone.front().getIntent().getLongExtra("news_id", 0));
        back();

        ViewGroup buttons = home.findViewById(R.id.buttons_container);
        // The fourth, Become a member while logged out, is followed by FormsTest.
        assertEquals(4, buttons.getChildCount());
        // Listed in the order of the first three buttons. The fourth is left out on purpose.
        Class<?>[] screens = {ScheduleActivity.class, TrainerListActivity.class, ClubsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Class<?> screen = screens[i];
            assertTrue(screen.getSimpleName(), phone.runUntil(() -> screen.isInstance(phone.front()), 10));
            // Only the schedule button is checked for the club id it passes on, which is 2, the
            // club chosen at the start.
            if (i == 0) {
                assertEquals(2, phone.front().getIntent().getLongExtra("club_id", 0));
            }
            back();
        }
    }

    /**
     * Finishing the front activity stands in for pressing back. Waiting for StartActivity makes
     * sure the next button click reaches the home screen.
     */
    private void back() {
        phone.front().finish();
        phone.runUntil(() -> phone.front() instanceof StartActivity, 10);
    }
}
