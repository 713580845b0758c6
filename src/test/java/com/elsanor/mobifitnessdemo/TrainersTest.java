/*
 * Drives the app on a simulated phone to check the trainer screens: the full list reached from the
 * home screen, a club's list under its title, the trainer details with photo, description and
 * social links, and the trainer link on a scheduled class. Each test opens a screen and then finds
 * views by their visible text through tap, which waits for the text and passes the view to click;
 * click turns a tap on a list row into an item click. Screens fill in asynchronously, so each
 * check of new content first waits with phone.runUntil. shownList and names read back the trainers
 * that a list actually holds.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.cocosw.bottomsheet.BottomSheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainersTest extends AppTest {

    @Test
    public void homeScreenListsAllTrainers() {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        tap("Trainers");
        assertTrue(phone.runUntil(() -> phone.front() instanceof TrainerListActivity, 10));
        // shownList waits for rows (or the empty-list text) so that names reads a filled adapter.
        ListView list = shownList();
        // The expected order is the order of the list's items, so any change in sorting fails
        // here.
        assertEquals(Arrays.asList("Anna Petrova", "Ivan Sokolov", "Maria Ivanova", "Dmitry Orlov", "Elena Smirnova"), names(list));
        View first = list.getChildAt(0);
        assertEquals("Anna Petrova", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("Yoga and pilates instructor", ((TextView) first.findViewById(R.id.desc)).getText().toString());
        // The photo arrives after the row's text, so it gets its own wait instead of being checked
        // at once.
        assertTrue(phone.runUntil(() -> ((ImageView) first.findViewById(R.id.photo)).getDrawable() != null, 10));
    }

    @Test
    public void aClubsTrainersUnderItsTitleOpenTheTrainerAndTheirNetworks() {
        phone.start(ClubsActivity.createIntent(RuntimeEnvironment.getApplication(), false));
        tap("World of Fitness Sokolniki");
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubActivity, 10));
        tap("Club trainers");
        assertTrue(phone.runUntil(() -> phone.front() instanceof TrainerListActivity, 10));
        ListView list = shownList();
        // names keeps only Trainer items, so the club title row is not counted; that row is a
        // plain TextView at child 0 carrying the club's name.
        assertEquals(Arrays.asList("Anna Petrova", "Maria Ivanova"), names(list));
        assertEquals("World of Fitness Sokolniki", ((TextView) list.getChildAt(0)).getText().toString());

        // Position 1 is the first trainer, Anna Petrova, because position 0 holds the club title
        // row.
        shadowOf(list).performItemClick(1);
        assertTrue(phone.runUntil(() -> phone.front() instanceof TrainerDetailsActivity, 10));
        Activity details = phone.front();
        TextView name = details.findViewById(R.id.nameView);
        // The details screen fills its views only after loading, so an empty name means "not yet"
        // rather than a failure.
        assertTrue(phone.runUntil(() -> name.getText().length() > 0, 10));
        assertEquals("Anna Petrova", name.getText().toString());
        // The description view joins the short line and the longer text with a blank line between
        // them.
        assertEquals("Yoga and pilates instructor\n\nTen years of hatha yoga practice.",
                ((TextView) details.findViewById(R.id.descriptionView)).getText().toString());
        assertTrue(phone.runUntil(() -> ((ImageView) details.findViewById(R.id.photoView)).getDrawable() != null, 10));

        tap("Trainer in social media");
        // The bottom sheet is read as the latest dialog shown, so it must be the last dialog
        // opened before this line.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.getMenu().findItem(R.id.menu_share_vk).isVisible());
        assertTrue(sheet.getMenu().findItem(R.id.menu_share_facebook).isVisible());
        // Either outcome passes: the Twitter item may be missing from the menu or present but
        // hidden.
        assertTrue(sheet.getMenu().findItem(R.id.menu_share_twitter) == null
                || !sheet.getMenu().findItem(R.id.menu_share_twitter).isVisible());
        // The sheet's VK entry appears only once the sheet is laid out, hence the wait before
        // clicking it.
        assertTrue(phone.runUntil(() -> NewsTest.find(sheet.getWindow().getDecorView(), "VK") != null, 10));
        click(NewsTest.find(sheet.getWindow().getDecorView(), "VK"));
        // The VK tap opens no screen of the app; it fires a view intent for the trainer's page,
        // which is read from the application's queue of started activities.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vk.com/anna.petrova.example", browser.getDataString());
    }

    @Test
    public void aClassOpensItsTrainer() {
        // slot 104 of club 1 in week 20 of 2016: Pilates with Anna
        long itemId = 104 * 1000000L + 201620;
        // The id puts the slot above six low digits that hold year * 100 + week: 104 * 1000000 +
        // 2016 * 100 + 20 = 104201620.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(itemId)));
        // The class screen shows its trainer's name only after loading, so the test waits before
        // tapping it.
        assertTrue(phone.runUntil(() -> NewsTest.find(phone.front().getWindow().getDecorView(), "Anna Petrova") != null, 10));
        tap("Anna Petrova");
        assertTrue(phone.runUntil(() -> phone.front() instanceof TrainerDetailsActivity, 10));
        TextView name = phone.front().findViewById(R.id.nameView);
        assertTrue(phone.runUntil(() -> name.getText().length() > 0, 10));
        assertEquals("Anna Petrova", name.getText().toString());
    }

    /**
     * Fails the test when the text never shows on the front screen within the limit; otherwise
     * clicks the view that shows it.
     */
    private void tap(String text) {
        assertTrue(phone.runUntil(() -> NewsTest.find(phone.front().getWindow().getDecorView(), text) != null, 10));
        click(NewsTest.find(phone.front().getWindow().getDecorView(), text));
    }

    /** Clicks the view's row when it is in a list, else the view or its nearest clickable parent. */
    private static void click(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        // A list row has to go through performItemClick so that the list's item listener fires;
        // performClick on the row alone would not reach it. The position comes from the row view
        // and the id from the adapter at that position.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The front screen's trainer list once its rows are laid out. */
    private ListView shownList() {
        ListView list = phone.front().findViewById(R.id.listView);
        String empty = RuntimeEnvironment.getApplication().getString(R.string.list_empty);
        // The wait also ends when the empty-list text is shown, so an empty list returns quickly
        // and the content checks that follow are what fail.
        assertTrue(phone.runUntil(() -> list.isShown() && list.getChildCount() > 0
                || NewsTest.find(phone.front().getWindow().getDecorView(), empty).isShown(), 10));
        return list;
    }

    /**
     * Walks the adapter's items rather than the laid-out children, so rows below the screen count
     * too; items that are not a Trainer, such as the club title, are skipped.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Trainer) names.add(((Trainer) list.getItemAtPosition(i)).getName());
        }
        return names;
    }
}
