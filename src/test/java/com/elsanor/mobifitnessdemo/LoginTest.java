/*
 * Logs a member in through the card form, the SMS-based login, SMS registration and password
 * restore, all against the in-process server. Each test reaches the home screen with a club, opens
 * the points row in the drawer, and is sent to a login or registration screen because no one is
 * logged in. Failed attempts are checked through the toast text and Prefs.isLoggedIn(). Success is
 * checked by PointsActivity opening and by the card recorded in the server's session. smsPassword
 * reads the password from the last message the server records as sent, so it must run after the
 * request that sent it.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.elsanor.mobifitnessdemo.activity.LoginActivity;
import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.PasswordConfirmationActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.RegistrationActivity;
import com.elsanor.mobifitnessdemo.activity.RestorePasswordActivity;
import com.elsanor.mobifitnessdemo.activity.WebViewActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Card login (the shipped old form, and the new login of the SMS set-up, qualifiers "mcc999"), SMS registration and
 * password restore, against the server replacement.
 */
public class LoginTest extends AccountSteps {

    @Test
    public void cardLoginShowsTheServersErrorsThenOpensPointsWithTheClubChosen() {
        // The home screen is reached with club 1, so the form's club spinner starts on club 1.
        toHome(1);
        drawer(R.string.drawer_user_points);
        OldLoginActivity login = await(OldLoginActivity.class);
        Spinner clubs = (Spinner) login.findViewById(R.id.club);
        assertEquals(1, ((Club) clubs.getSelectedItem()).getId());
        // Moving to position 1 picks a different club. Its id is kept so the test can check that
        // logging in saves it as the member's default club on the server.
        clubs.setSelection(1);
        long chosen = ((Club) clubs.getSelectedItem()).getId();

        // With only the card filled in, the form shows its own "not filled" toast, and no settle
        // is needed.
        type(login, R.id.card, "100001");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        assertEquals(login.getString(R.string.login_form_not_filled_error), toast());
        // Card 100001 with a wrong password: the error toast is shown only after settling, once
        // the server's reply arrives.
        type(login, R.id.password, "4321");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        phone.settle(5, 10);
        assertEquals(login.getString(R.string.error_incorrect_password), toast());
        // Card 100003 is refused as blocked even though a password is given, and after both
        // failures the member is still logged out.
        type(login, R.id.card, "100003");
        type(login, R.id.password, "0000");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        phone.settle(5, 10);
        assertEquals(login.getString(R.string.login_card_is_blocked), toast());
        assertFalse(Prefs.isLoggedIn());

        // The correct password for 100001 opens the points screen and logs the member in.
        type(login, R.id.card, "100001");
        type(login, R.id.password, "1234");
        shadowOf(login).clickMenuItem(R.id.menu_login);
        await(PointsActivity.class);
        assertTrue(Prefs.isLoggedIn());
        assertEquals("100001", session().card);
        // Server state is read under its own lock, like the other reads of it in this file.
        synchronized (server.state()) {
            assertEquals(chosen, server.state().member("100001").get("defaultClub").getAsLong());
        }
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void newLoginKeepsTheCardTypedWhilstThePasswordIsRestoredBySms() {
        // Under the mcc999 set-up the points row opens registration first, and its login button
        // leads on to LoginActivity.
        toHome(2);
        drawer(R.string.drawer_user_points);
        await(RegistrationActivity.class).findViewById(R.id.loginButton).performClick();
        LoginActivity login = await(LoginActivity.class);
        type(login, R.id.card, "100002");
        // The login button stays disabled until a password is typed as well as the card.
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        type(login, R.id.password, "qwertz");
        login.findViewById(R.id.loginButton).performClick();
        phone.settle(5, 10);
        assertEquals(login.getString(R.string.error_incorrect_password), toast());

        // Restoring the password asks for a phone number and sends the new password by SMS.
        login.findViewById(R.id.restorePasswordButton).performClick();
        RestorePasswordActivity restore = await(RestorePasswordActivity.class);
        EditText phoneView = (EditText) restore.findViewById(R.id.phoneView);
        // The field shows the typed digits as +7(903)7654321. The server records the SMS for
        // +79037654321, which is the number smsPassword looks for.
        phoneView.append("9037654321");
        assertEquals("+7(903)7654321", phoneView.getText().toString());
        restore.findViewById(R.id.restorePasswordButton).performClick();
        phone.settle(5, 10);
        // Confirming the wait-for-SMS dialog returns to the same LoginActivity instance, with the
        // card typed earlier still in it.
        press(dialog(restore, R.string.wait_for_sms), DialogInterface.BUTTON_POSITIVE);
        assertEquals(login, await(LoginActivity.class));
        assertEquals("100002", text(login, R.id.card));

        type(login, R.id.password, smsPassword("+79037654321"));
        login.findViewById(R.id.loginButton).performClick();
        await(PointsActivity.class);
        assertEquals("100002", session().card);
    }

    @Test
    @Config(qualifiers = "mcc999")
    public void registrationSendsOneSmsInThreeMinutesAndItsPasswordLogsIn() {
        // Registration opens with the phone field already holding "+7".
        toHome(1);
        drawer(R.string.drawer_user_points);
        RegistrationActivity registration = await(RegistrationActivity.class);
        EditText phoneView = (EditText) registration.findViewById(R.id.phone);
        assertEquals("+7", phoneView.getText().toString());
        // Nine digits after +7 leave the register button disabled. The tenth digit and the
        // accepted rules checkbox enable it.
        phoneView.append("912000112");
        assertFalse(registration.findViewById(R.id.registerButton).isEnabled());
        phoneView.append("2");
        ((CheckBox) registration.findViewById(R.id.acceptRulesCheckbox)).setChecked(true);
        assertTrue(registration.findViewById(R.id.registerButton).isEnabled());

        // The rules link opens a web screen on the loyalty rules page. Finishing it returns to the
        // same registration screen.
        registration.findViewById(R.id.rulesLink).performClick();
        WebView rules = (WebView) await(WebViewActivity.class).findViewById(R.id.webView);
        assertEquals("http://worldfit.example.com/loyalty", shadowOf(rules).getLastLoadedUrl());
        phone.front().finish();
        await(RegistrationActivity.class);

        registration.findViewById(R.id.registerButton).performClick();
        phone.settle(5, 10);
        AlertDialog waitForSms = dialog(registration, R.string.wait_for_sms);
        // A second request while the first SMS is still fresh is refused with a countdown toast,
        // and the server holds exactly one SMS for this number.
        registration.findViewById(R.id.registerButton).performClick();
        assertTrue(toast(), toast().startsWith("You can request a new SMS in "));
        synchronized (server.state()) {
            assertEquals(1, server.state().sms.stream().filter(sms -> sms.startsWith("SMS to +79120001122:")).count());
        }
        press(waitForSms, DialogInterface.BUTTON_POSITIVE);

        PasswordConfirmationActivity confirmation = await(PasswordConfirmationActivity.class);
        // Registration finishes once the confirmation screen opens, so it is not left on the back
        // stack.
        assertTrue(registration.isFinishing());
        type(confirmation, R.id.card, "100004");
        type(confirmation, R.id.password, smsPassword("+79120001122"));
        confirmation.findViewById(R.id.confirmButton).performClick();
        await(PointsActivity.class);
        assertEquals("100004", session().card);
    }

    /** The password of the last SMS the server replacement "sent" to the phone. */
    private static String smsPassword(String phone) {
        synchronized (server.state()) {
            List<String> sms = server.state().sms;
            String last = sms.get(sms.size() - 1);
            assertTrue(last, last.startsWith("SMS to " + phone + ":"));
            return last.substring(last.lastIndexOf(' ') + 1);
        }
    }
}
