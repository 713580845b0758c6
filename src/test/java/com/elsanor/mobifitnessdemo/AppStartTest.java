/*
 * Launches the app from its launcher entry against the server replacement and walks the first-run
 * path. It waits for the club choice list and taps the first row that holds a club. It then checks
 * that the server stored that club as the session's default, and that the loyalty intro's next
 * button leads to the start screen.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void launcherLeadsToClubChoiceAndAChosenClubToHome() {
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 30));
        ListView clubs = phone.front().findViewById(R.id.listView);
        // Waits for more than two rows, so the list holds at least one city header and its clubs
        // before rows are read by position.
        assertTrue(phone.runUntil(() -> clubs.getCount() > 2, 10));

        // City header rows carry a null club, so the scan skips them to the first row that names a
        // club.
        int position = 0;
        while (((CityClubAdapterItem) clubs.getItemAtPosition(position)).club == null) {
            position++;
        }
        long chosen = ((CityClubAdapterItem) clubs.getItemAtPosition(position)).club.getId();
        shadowOf(clubs).performItemClick(position);

        assertTrue(phone.runUntil(() -> phone.front() instanceof LoyaltyIntroActivity, 10));
        // Reads the first session in the server's map iteration order and expects the tapped
        // club's id as its default.
        assertEquals(chosen, server.state().sessions.values().iterator().next().defaultClub);
        phone.front().findViewById(R.id.nextButton).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 10));
    }
}
