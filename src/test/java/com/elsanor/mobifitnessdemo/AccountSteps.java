package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import clubserver.ClubState;

/**
 * Steps the account and loyalty tests share: getting home, the drawer, logging in, and reading toasts, dialogs and
 * snackbars.
 */
public abstract class AccountSteps extends AppTest {
    /** The text the loyalty intro showed on the way home. */
    protected String introText;

    /** The launcher, the club of the given id chosen from the list, the loyalty intro: the home screen. */
    protected StartActivity toHome(long clubId) {
        phone.launch();
        await(ClubsActivity.class);
        HomeFlow.chooseClub(phone, clubId);
        LoyaltyIntroActivity intro = await(LoyaltyIntroActivity.class);
        introText = ((TextView) intro.findViewById(R.id.text)).getText().toString();
        intro.findViewById(R.id.nextButton).performClick();
        return await(StartActivity.class);
    }

    /** Waits for a screen of the given kind in front and for its data. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T await(Class<T> type) {
        assertTrue("no " + type.getSimpleName() + " in front but " + phone.front(),
                phone.runUntil(() -> type.isInstance(phone.front()), 15));
        phone.settle(5, 10);
        return (T) phone.front();
    }

    /** Taps the drawer row with the given title on the screen in front. */
    protected void drawer(int title) {
        String text = phone.front().getString(title);
        View row = find(phone.front().findViewById(R.id.navigation_fragment_container), text);
        row.performClick();
        phone.settle(3, 5);
    }

    private static View find(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                    return group;
                }
                View found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in from the home screen with the shipped set-up: the drawer's points row opens the card login. */
    protected PointsActivity logIn(String card, String password) {
        drawer(R.string.drawer_user_points);
        OldLoginActivity login = await(OldLoginActivity.class);
        type(login, R.id.card, card);
        type(login, R.id.password, password);
        shadowOf(login).clickMenuItem(R.id.menu_login);
        return await(PointsActivity.class);
    }

    /** The server's session of this app (its access token). */
    protected static ClubState.Session session() {
        synchronized (server.state()) {
            return server.state().sessions.get(Prefs.getString(R.string.pref_access_token));
        }
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    protected static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, which must be an alert with the given message. */
    protected AlertDialog dialog(Activity activity, int message) {
        phone.settle(2, 5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        phone.settle(3, 5);
    }

    /** "title | message" of each snackbar on the screen. */
    protected static List<String> snackbars(Activity activity) {
        List<String> shown = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View bar = content.getChildAt(i);
            if (bar.findViewById(R.id.message) != null && bar.findViewById(R.id.title) != null && bar.getId() == View.NO_ID) {
                shown.add(((TextView) bar.findViewById(R.id.title)).getText() + " | " + ((TextView) bar.findViewById(R.id.message)).getText());
            }
        }
        return shown;
    }

    /** Runs until a snackbar with the given text shows, and returns it; the snackbars before it are collected. */
    protected View awaitSnackbar(Activity activity, String text, List<String> seen) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            for (String shown : snackbars(activity)) {
                if (!seen.contains(shown)) {
                    seen.add(shown);
                }
            }
            for (int i = 0; i < content.getChildCount(); i++) {
                View bar = content.getChildAt(i);
                TextView title = bar.findViewById(R.id.title);
                if (bar.getId() == View.NO_ID && title != null && bar.findViewById(R.id.message) != null
                        && (title.getText() + " | " + ((TextView) bar.findViewById(R.id.message)).getText()).contains(text)) {
                    return bar;
                }
            }
            phone.step();
        }
        throw new AssertionError("no snackbar with " + text + ", seen " + seen);
    }
}
