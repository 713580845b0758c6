/*
 * Walks one logged-in member through the profile screen, checking each change both in the app's
 * local settings and in the fake server's state. The name, default club and phone are changed in
 * turn. The renewal form sent later reads the name saved earlier, so the steps depend on their
 * order. The renewal and freeze forms end in confirmation dialogs answered differently, and both
 * forms still reach the server. Logging out at the end clears the session but keeps the card for
 * the next login.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.ProfileActivity;
import com.elsanor.mobifitnessdemo.activity.RenewCardActivity;
import com.elsanor.mobifitnessdemo.activity.SuspendCardActivity;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile: the member's data, saved; the default club; rating; the card renewal and freeze forms; logging out.
 */
public class ProfileTest extends AccountSteps {

    @Test
    public void profileSavesDataChangesTheClubSendsCardFormsAndLogsOut() {
        toHome(1);
        logIn("100001", "1234");
        drawer(R.string.drawer_profile);
        ProfileActivity profile = await(ProfileActivity.class);
        assertEquals("100001", text(profile, R.id.card));
        assertEquals("+79161234567", text(profile, R.id.phone));
        // Only one card is shown for this member, along with the consultant's name.
        assertEquals(View.GONE, profile.findViewById(R.id.card2).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.consultantName).getVisibility());

        type(profile, R.id.userName, "Alexey Ivanov");
        profile.findViewById(R.id.saveButton).performClick();
        awaitSnackbar(profile, profile.getString(R.string.saved), new ArrayList<>());
        // Saving writes the name into the settings stored on the phone.
        assertEquals("Alexey Ivanov", SettingsService.getInstance().getSettingsFromDbSync().getUserName());

        Spinner clubs = (Spinner) profile.findViewById(R.id.clubSpinner);
        // Picks club 3 by scanning the spinner's items, since its position in the list is not
        // known.
        for (int i = 0; i < clubs.getCount(); i++) {
            if (((Club) clubs.getItemAtPosition(i)).getId() == 3) {
                clubs.setSelection(i);
            }
        }
        // Lets the change reach the server before its state is read.
        phone.settle(5, 10);
        synchronized (server.state()) {
            assertEquals(3, server.state().member("100001").get("defaultClub").getAsLong());
        }

        profile.findViewById(R.id.rateButton).performClick();
        phone.settle(2, 5);
        // The rating dialog is taken from Robolectric's record of the latest dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.notNowButton).performClick();
        assertFalse(rate.isShowing());

        profile.findViewById(R.id.renewCardButton).performClick();
        RenewCardActivity renew = await(RenewCardActivity.class);
        // The renewal form is filled with the name saved above.
        assertEquals("Alexey Ivanov", text(renew, R.id.userName));
        type(renew, R.id.phone, "");
        shadowOf(renew).clickMenuItem(R.id.menu_send);
        // An empty phone is rejected with a toast before any dialog.
        assertEquals(renew.getString(R.string.phone_is_required), toast());
        type(renew, R.id.phone, "+79161112233");
        shadowOf(renew).clickMenuItem(R.id.menu_send);
        // Answering yes to saving the data stores the new phone in the settings.
        press(dialog(renew, R.string.renew_card_save_data_confirmation), DialogInterface.BUTTON_POSITIVE);
        await(ProfileActivity.class);
        assertEquals("+79161112233", SettingsService.getInstance().getSettingsFromDbSync().getPhone());

        profile.findViewById(R.id.suspendCardButton).performClick();
        SuspendCardActivity suspend = await(SuspendCardActivity.class);
        shadowOf(suspend).clickMenuItem(R.id.menu_send);
        // Answering no here skips saving the data, yet the freeze form is still sent.
        press(dialog(suspend, R.string.suspend_card_save_data_confirmation), DialogInterface.BUTTON_NEGATIVE);
        await(ProfileActivity.class);
        synchronized (server.state()) {
            List<JsonObject> forms = server.state().forms;
            // Exactly two forms arrive, renewal first and freeze second.
            assertEquals(2, forms.size());
            JsonObject renewal = forms.get(0).getAsJsonObject("body");
            assertEquals("prolongate", forms.get(0).get("code").getAsString());
            assertEquals("100001", renewal.get("card").getAsString());
            assertEquals("Alexey Ivanov", renewal.get("name").getAsString());
            assertEquals("+79161112233", renewal.get("phone").getAsString());
            assertEquals("World of Fitness Yekaterinburg", renewal.get("club").getAsString());
            assertEquals("freeze", forms.get(1).get("code").getAsString());
            assertTrue(forms.get(1).getAsJsonObject("body").has("fromDate"));
        }

        profile.findViewById(R.id.logoutButton).performClick();
        phone.settle(5, 10);
        // Logging out clears both the stored login flag and the session's card.
        assertFalse(Prefs.isLoggedIn());
        assertNull(session().card);
        assertEquals(View.GONE, profile.findViewById(R.id.logoutButton).getVisibility());
        drawer(R.string.drawer_user_points);
        // The login screen offered afterwards is filled with the card used before.
        assertEquals("100001", text(await(OldLoginActivity.class), R.id.card));
    }
}
