package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.BecomeMemberActivity;
import com.elsanor.mobifitnessdemo.activity.ClubActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;

import org.junit.Test;

import java.time.Duration;

public class ThemeTest extends AppTest {

    // data.json: franchise and Tverskaya (club 1) red #D32F2F with amber #FFC107 buttons (type 1),
    // Sokolniki (club 2) dark, blue #1976D2, type 2 buttons on #1976D2
    private static final int RED = 0xFFD32F2F;
    private static final int RED_DARK = 0xFFA92626;
    private static final int AMBER = 0xFFFFC107;
    private static final int BLUE = 0xFF1976D2;
    private static final int BLUE_DARK = 0xFF145EA8;

    @Test
    public void schemeComesFromSettingsThenTheDefaultClubAndItsChangeRecreatesOpenScreens() {
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 30));
        assertColours(phone.front(), RED, RED_DARK);

        Activity home = HomeFlow.toHome(phone, 1);
        assertEquals(RED_DARK, home.getWindow().getStatusBarColor());
        assertEquals(AMBER, buttonColour(home));

        // the drawer's Clubs row, Sokolniki, and its "my club" button
        HomeFlow.drawerButton(home).performClick();
        HomeFlow.drawerRows(home, R.id.topList).getChildAt(2).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 10));
        HomeFlow.chooseClub(phone, 2);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubActivity, 10));
        Activity club = phone.front();
        assertColours(club, RED, RED_DARK);
        club.findViewById(R.id.fab).performClick();
        assertTrue(phone.runUntil(() -> phone.front() != club, 10));
        assertTrue(phone.front() instanceof ClubActivity);
        assertColours(phone.front(), BLUE, BLUE_DARK);
        assertEquals(2, server.state().sessions.values().iterator().next().defaultClub);

        phone.front().finish();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 10));
        phone.front().finish();
        // home was open behind: it is made again in the new scheme when it comes back
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity && phone.front() != home, 10));
        Activity newHome = phone.front();
        assertEquals(BLUE_DARK, newHome.getWindow().getStatusBarColor());
        assertEquals(BLUE, buttonColour(newHome));
        // the news carousel of the home made again turns on
        ViewPager pager = newHome.findViewById(R.id.pager);
        assertTrue(phone.runUntil(() -> pager.getAdapter().getCount() == 2, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, pager.getCurrentItem());

        // the form fields take the scheme's light text: Become a member, the fourth button while logged out
        ((ViewGroup) newHome.findViewById(R.id.buttons_container)).getChildAt(3).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof BecomeMemberActivity, 10));
        int text = ((TextView) phone.front().findViewById(R.id.name)).getCurrentTextColor();
        assertTrue(Color.luminance(text) > 0.5f);
    }

    private static void assertColours(Activity activity, int toolbar, int statusBar) {
        assertEquals(toolbar, ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor());
        assertEquals(statusBar, activity.getWindow().getStatusBarColor());
    }

    /** The fill of the home screen's first button (an AppButton) as it is drawn now. */
    private static int buttonColour(Activity home) {
        View button = ((ViewGroup) home.findViewById(R.id.buttons_container)).getChildAt(0);
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
