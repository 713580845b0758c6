/*
 * Robolectric tests that fill in each of the app's forms on screen, submit them, and check what
 * the in-process test server recorded. `member()` prepares a signed-in card holder. Small helpers
 * find views by text, drive dialogs and date or time pickers, catch intents aimed at outside apps,
 * and pass a child screen's result back to its parent. `lastForm` reads the newest submitted form
 * from the server state, so each test submits first and then inspects it. `@After` lets pending
 * loading finish before the shared state is torn down.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elsanor.mobifitnessdemo.activity.BecomeMemberActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.FeedbackActivity;
import com.elsanor.mobifitnessdemo.activity.PreEntryActivity;
import com.elsanor.mobifitnessdemo.activity.ProfileActivity;
import com.elsanor.mobifitnessdemo.activity.RenewCardActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.SuspendCardActivity;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.concurrent.atomic.AtomicInteger;

/** The forms (feedback, membership, card renewal and freeze, pre-entry) and the dialogs that serve them. */
public class FormsTest extends AppTest {
    /**
     * Used for starting screens, reading strings and reading the application-level record of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's media provider, as far as Intent asks it: a file:// camera output is scanned into a content Uri. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the method and arguments and always answers with one fixed content Uri. The
         * other operations return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** The screen left in front finishes its loading before the app's singletons are dropped. */
    @After
    public void settle() {
        phone.settle(5, 10);
    }

    /**
     * Member 100001 signed in on the session the application's start asked for (a token of its own could be replaced
     * by that one), with settings and clubs loaded as the splash screen leaves them.
     */
    private void member() {
        // The token appears asynchronously once the app's start requests a session, so it is
        // polled rather than read at once.
        assertTrue(phone.runUntil(() -> Prefs.contains(R.string.pref_access_token), 10));
        // The card number is set on the server's session for that token, which makes the server
        // treat the caller as card holder 100001.
        server.state().sessions.get(Prefs.getString(R.string.pref_access_token)).card = "100001";
        Prefs.setLoggedIn(true);
        // Settings and clubs each bump the counter when they emit, so a count of 2 means both
        // arrived.
        AtomicInteger loaded = new AtomicInteger();
        SettingsService.getInstance().getSettings().subscribe(s -> loaded.incrementAndGet());
        ClubService.getInstance().getClubs().subscribe(c -> loaded.incrementAndGet());
        assertTrue(phone.runUntil(() -> loaded.get() == 2, 10));
    }

    /**
     * Depth-first and pre-order, returning the first view whose text matches exactly and null if
     * none does. `contentEquals` compares the characters of any `CharSequence`, so styled text
     * still matches.
     */
    private static View byText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole window, toolbar included, for the resource string's text.
     */
    private static boolean shows(Activity activity, int text) {
        return byText(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the front activity has the given type, then returns it already cast.
     */
    private <T extends Activity> T open(Class<T> type) {
        assertTrue(phone.runUntil(() -> type.isInstance(phone.front()), 10));
        return type.cast(phone.front());
    }

    private AlertDialog dialog() {
        // Steps the looper first so a dialog posted by the last click is showing. After
        // `ShadowDialog.reset()` this returns null when no new dialog appeared.
        phone.step();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // The step lets the button's handlers and any dialog they post run before the caller
        // checks anything.
        phone.step();
    }

    private void pickDate(View button, int year, int month, int day) {
        button.performClick();
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private void pickTime(View button, int hour, int minute) {
        button.performClick();
        TimePicker picker = (TimePicker) dialog().findViewById(R.id.timePicker);
        // These setters are the older hour and minute API of `TimePicker`.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Takes an activity the app started for an outside app (camera, dialer, store), which the host cannot bring up. */
    private Intent outsideApp(Activity from) {
        // Idling first lets the start request posted by the click happen before the records are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the matching entry from the application-wide record, so it is not left to be found
        // by a later read of that queue.
        shadowOf(app).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Waits for the child to finish and hands its result to the screen that started it, as Android does. */
    private void returnTo(Activity parent, Activity child) {
        // The result is handed over only after the child calls `finish`. The child's own launch
        // intent stands in as the request.
        assertTrue(phone.runUntil(child::isFinishing, 10));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        phone.step();
    }

    private JsonObject lastForm(String code) {
        // Takes the newest form. Tests note `forms.size()` before sending to confirm exactly one
        // was added, and an empty list would fail here.
        JsonObject form = server.state().forms.get(server.state().forms.size() - 1);
        assertEquals(code, form.get("code").getAsString());
        return form.getAsJsonObject("body");
    }

    private static String str(JsonObject body, String key) {
        // Returns null for an absent key, which lets tests assert that a field was left out.
        return body.has(key) ? body.get(key).getAsString() : null;
    }

    @Test
    public void feedbackFromTheDrawerIsSentAndTheHomeScreenSaysSo() throws Exception {
        // Registers the provider under the `media` authority so a file Uri from the camera can be
        // resolved.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        member();
        Activity home = phone.start(new Intent(app, StartActivity.class));
        View row = byText(home.getWindow().getDecorView(), home.getString(R.string.drawer_feedback));
        // The matched view is the row's title text, so the loop climbs parents until it reaches
        // the clickable row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The phone number is filled in asynchronously from the loaded settings.
        assertTrue(phone.runUntil(() -> "+79161234567".equals(text(feedback, R.id.phone)), 10));

        // With the phone cleared and no email given, sending must be refused with a toast asking
        // for one of the two.
        type(feedback, R.id.phone, "");
        type(feedback, R.id.message, "The sauna is cold");
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.feedback_fill_phone_or_email), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.email, "ivanov@example.com");

        feedback.findViewById(R.id.image).performClick();
        // Item 0 of the picture chooser starts the camera, and item 1 below starts a content
        // picker.
        shadowOf(dialog().getListView()).performItemClick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, outsideApp(feedback).getAction());
        feedback.findViewById(R.id.image).performClick();
        shadowOf(dialog().getListView()).performItemClick(1);
        Intent gallery = outsideApp(feedback);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picture = new File(feedback.getCacheDir(), "picture.jpg");
        // Writes a real 20×20 JPEG to the cache directory and returns its file Uri as the picker's
        // result, so the screen decodes an actual image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView image = (ImageView) feedback.findViewById(R.id.image);
        assertTrue(phone.runUntil(() -> image.getDrawable() instanceof BitmapDrawable, 10));

        int sent = server.state().forms.size();
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        returnTo(home, feedback);
        assertEquals(sent + 1, server.state().forms.size());
        JsonObject body = lastForm("feedback");
        assertEquals("ivanov@example.com", str(body, "email"));
        // The message begins with the typed text and a blank line; the test checks only that
        // prefix.
        assertTrue(str(body, "message").startsWith("The sauna is cold\n\n"));
        assertEquals("100001", str(body, "card"));
        assertTrue(shows(home, R.string.feedback_sent_message));
    }

    @Test
    public void ratePromptOpensTheStoreOrFeedbackOrWaits() {
        member();
        Activity profile = phone.start(new Intent(app, ProfileActivity.class));
        View rate = profile.findViewById(R.id.rateButton);

        // The like button opens the store and leaves the prompt suppressed. After
        // `ShadowDialog.reset`, a null dialog shows the next tap opened nothing.
        rate.performClick();
        dialog().findViewById(R.id.likeButton).performClick();
        assertEquals("market://details?id=com.elsanor.worldofartist", outsideApp(profile).getDataString());
        ShadowDialog.reset();
        rate.performClick();
        assertNull(dialog());

        // Clearing the preference brings the prompt back. "Not now" then sets its own later flag,
        // which again suppresses it.
        Prefs.putBoolean(R.string.pref_rate_dialog_do_not_show_again, false);
        rate.performClick();
        dialog().findViewById(R.id.notNowButton).performClick();
        ShadowDialog.reset();
        rate.performClick();
        assertNull(dialog());

        Prefs.putBoolean(R.string.pref_rate_dialog_show_later, false);
        rate.performClick();
        // With both flags cleared, dislike opens feedback with a preset message, and sending it
        // records the prefilled phone.
        dialog().findViewById(R.id.dislikeButton).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        assertEquals(app.getString(R.string.dislike_app_message), text(feedback, R.id.message));
        assertTrue(phone.runUntil(() -> "+79161234567".equals(text(feedback, R.id.phone)), 10));
        shadowOf(feedback).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(feedback::isFinishing, 10));
        assertEquals("+79161234567", str(lastForm("feedback"), "phone"));
    }

    @Test
    public void cardRenewalAndFreezeFromTheProfileAreSent() {
        member();
        ProfileActivity profile = (ProfileActivity) phone.start(new Intent(app, ProfileActivity.class));
        // The renewal button appears only after the profile has loaded, so the test waits for it
        // to be shown.
        assertTrue(phone.runUntil(() -> profile.findViewById(R.id.renewCardButton).isShown(), 10));

        profile.findViewById(R.id.renewCardButton).performClick();
        RenewCardActivity renew = open(RenewCardActivity.class);
        assertTrue(phone.runUntil(() -> "100001".equals(text(renew, R.id.card)), 10));
        assertEquals("+79161234567", text(renew, R.id.phone));
        // A phone made only of whitespace is rejected like an empty one.
        type(renew, R.id.phone, " ");
        shadowOf(renew).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.phone_is_required), ShadowToast.getTextOfLatestToast());
        type(renew, R.id.phone, "+7 900 222 33 44");
        type(renew, R.id.userName, "Alexey Ivanov");
        type(renew, R.id.consultantName, "Irina");
        // The time first, then the date: the date keeps the time picked.
        pickTime(renew.findViewById(R.id.time), 18, 45);
        pickDate(renew.findViewById(R.id.date), 2030, 3, 14);
        assertEquals(new DateTime(2030, 3, 14, 18, 45).toString(DateTimeFormat.shortTime()), text(renew, R.id.time));
        int sent = server.state().forms.size();
        shadowOf(renew).clickMenuItem(R.id.menu_send);
        // Sending only raises a confirmation dialog. No form reaches the server until the positive
        // button is pressed.
        assertEquals(sent, server.state().forms.size());
        press(AlertDialog.BUTTON_POSITIVE);
        returnTo(profile, renew);
        JsonObject body = lastForm("prolongate");
        assertEquals("100001", str(body, "card"));
        assertEquals("Irina", str(body, "consultant"));
        assertEquals(new DateTime(2030, 3, 14, 18, 45).toString(DateTimeFormat.shortDateTime()), str(body, "suitableCallTime"));
        // The name typed in the form is also saved into the locally stored settings.
        assertEquals("Alexey Ivanov", SettingsService.getInstance().getSettingsFromDbSync().getUserName());
        assertTrue(shows(profile, R.string.card_request_sent_message));

        profile.findViewById(R.id.suspendCardButton).performClick();
        SuspendCardActivity freeze = open(SuspendCardActivity.class);
        // The freeze form is prefilled with the consultant and phone from the renewal just sent.
        assertTrue(phone.runUntil(() -> "Irina".equals(text(freeze, R.id.consultantName)), 10));
        assertEquals("+7 900 222 33 44", text(freeze, R.id.phone));
        pickDate(freeze.findViewById(R.id.fromDate), 2030, 6, 1);
        pickDate(freeze.findViewById(R.id.toDate), 2030, 6, 30);
        type(freeze, R.id.phone, "+7 900 555 66 77");
        // Away to another app and back: the settings load again, and the phone typed stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(freeze);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(freeze);
        phone.settle(5, 10);
        assertEquals("+7 900 555 66 77", text(freeze, R.id.phone));
        shadowOf(freeze).clickMenuItem(R.id.menu_send);
        // The negative button of this confirmation still sends the form, but without a call time
        // (see the null check below).
        press(AlertDialog.BUTTON_NEGATIVE);
        returnTo(profile, freeze);
        body = lastForm("freeze");
        assertEquals(new DateTime(2030, 6, 1, 0, 0).toString(DateTimeFormat.shortDate()), str(body, "fromDate"));
        assertEquals(new DateTime(2030, 6, 30, 0, 0).toString(DateTimeFormat.shortDate()), str(body, "toDate"));
        assertEquals("+7 900 555 66 77", str(body, "phone"));
        assertNull(str(body, "suitableCallTime"));
        // The stored settings keep the renewal's phone, so this form's edited phone was not saved
        // back.
        assertEquals("+7 900 222 33 44", SettingsService.getInstance().getSettingsFromDbSync().getPhone());
    }

    @Test
    public void becomeAMemberFromTheHomeScreenMakesTheClubTheDefaultAndSendsTheForm() {
        Activity home = HomeFlow.toHome(phone, 1);
        byText(home.getWindow().getDecorView(), app.getString(R.string.become_club_member)).performClick();
        BecomeMemberActivity form = open(BecomeMemberActivity.class);
        // The club field starts filled in, so the first send fails only on the missing name.
        assertTrue(phone.runUntil(() -> text(form, R.id.club).equals("World of Fitness Tverskaya"), 10));
        type(form, R.id.phone, "+7 900 333 44 55");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        assertEquals(app.getString(R.string.become_member_form_all_fields_required_message), ShadowToast.getTextOfLatestToast());
        type(form, R.id.name, "Maria Petrova");
        form.findViewById(R.id.club).performClick();
        // Picks the third entry of the club list dialog.
        shadowOf(dialog().getListView()).performItemClick(2);
        assertEquals("World of Fitness Yekaterinburg", text(form, R.id.club));
        pickDate(form.findViewById(R.id.date), 2030, 1, 31);
        pickTime(form.findViewById(R.id.time), 12, 30);
        int sent = server.state().forms.size();
        shadowOf(form).clickMenuItem(R.id.menu_send);
        assertTrue(phone.runUntil(form::isFinishing, 10));
        assertEquals(sent + 1, server.state().forms.size());
        JsonObject body = lastForm("getmembership");
        assertEquals("World of Fitness Yekaterinburg", str(body, "club"));
        assertEquals("Maria Petrova", str(body, "name"));
        assertEquals(new DateTime(2030, 1, 31, 12, 30).toString(DateTimeFormat.shortDateTime()), str(body, "suitableCallTime"));
        String token = Prefs.getString(R.string.pref_access_token);
        // Sending also sets the session's default club to 3 on the server.
        assertEquals(3, server.state().sessions.get(token).defaultClub);

        // A member has no use for it: after the login, the home screen comes back (here from the club list) without it.
        HomeFlow.logIn(phone, "100001", "1234", 3);
        byText(home.getWindow().getDecorView(), app.getString(R.string.clubs)).performClick();
        open(ClubsActivity.class).finish();
        assertTrue(phone.runUntil(() -> phone.front() == home && !shows(home, R.string.become_club_member), 10));
        assertTrue(shows(home, R.string.clubs));
    }

    /** Next week's Wednesday class with pre-entry (slot 105 of the replacement's data): its window is open any day. */
    private Intent preEntryClass() {
        // Counts on this class's pre-entry window being open every day, so any date a week ahead
        // works.
        LocalDate next = LocalDate.now().plusWeeks(1);
        // The id packs slot 105, the ISO week-based year and the week number. For week 3 of 2030
        // it is 105 × 1000000 + 2030 × 100 + 3 = 105203003.
        long id = 105 * 1000000L + next.get(IsoFields.WEEK_BASED_YEAR) * 100 + next.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        return new Intent(app, ScheduleItemActivity.class).putExtras(ScheduleItemActivity.getIntentExtras(id));
    }

    @Test
    public void preEntryForAClassIsSentAndTheClassSaysSo() {
        member();
        Activity item = phone.start(preEntryClass());
        // The pre-entry button appears only once the class has loaded.
        assertTrue(phone.runUntil(() -> item.findViewById(R.id.preEntryButton) != null, 10));
        item.findViewById(R.id.preEntryButton).performClick();
        PreEntryActivity form = open(PreEntryActivity.class);
        assertTrue(phone.runUntil(() -> "+79161234567".equals(text(form, R.id.phone)), 10));
        assertTrue(text(form, R.id.header).contains("Functional Training"));
        form.findViewById(R.id.preEntryButton).performClick();
        // The name starts empty, so the first attempt must fail on it.
        assertEquals(app.getString(R.string.your_name_is_required), ShadowToast.getTextOfLatestToast());
        type(form, R.id.userName, "Alexey Ivanov");
        form.findViewById(R.id.preEntryButton).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        returnTo(item, form);
        JsonObject body = lastForm("booking");
        assertEquals("Functional Training", str(body, "activityname"));
        assertEquals("Alexey Ivanov", str(body, "name"));
        assertEquals("Alexey Ivanov", SettingsService.getInstance().getSettingsFromDbSync().getUserName());
        assertTrue(shows(item, R.string.pre_entry_sent_message));
    }

    @Test
    public void bookingAPreEntryClassOffersACallThenTheRatePrompt() {
        member();
        Activity item = phone.start(preEntryClass());
        assertTrue(phone.runUntil(() -> item.findViewById(R.id.preEntryButton) != null, 10));
        // The action button first asks whether to call the club. Confirming opens the dialer for
        // the club's number, and the rate prompt follows.
        item.findViewById(R.id.fab).performClick();
        assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dial = outsideApp(item);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 495 123-45-67", dial.getData().getSchemeSpecificPart());
        assertNotNull(dialog().findViewById(R.id.likeButton));

        // A turn of the phone while the offer shows tears the dialog down: no crash and no rate prompt, the
        // offer comes back on the new screen.
        dialog().findViewById(R.id.notNowButton).performClick();
        // "Not now" set the later flag, so it is cleared to show that a rotation does not set it
        // again.
        Prefs.putBoolean(R.string.pref_rate_dialog_show_later, false);
        // The action button works as a toggle: this tap removes the class from the user's
        // schedule, and the next tap adds it back.
        item.findViewById(R.id.fab).performClick();
        assertTrue(phone.runUntil(() -> shows(item, R.string.workout_removed_from_user_schedule_toast), 10));
        item.findViewById(R.id.fab).performClick();
        // Waits until the server holds the subscription and the call offer is on screen.
        assertTrue(phone.runUntil(() -> !server.state().subscriptions.isEmpty() && ShadowDialog.getLatestDialog().isShowing(), 10));
        item.recreate();
        AlertDialog offer = dialog();
        // No like button means the dialog on the recreated screen is the call offer, not the rate
        // prompt.
        assertNull(offer.findViewById(R.id.likeButton));
        assertTrue(offer.isShowing());
        assertFalse(Prefs.getBoolean(R.string.pref_rate_dialog_show_later));
    }
}
