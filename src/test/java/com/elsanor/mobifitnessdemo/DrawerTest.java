/*
 * Robolectric tests of the home screen's navigation drawer, driven through the shared `phone`,
 * `server` and `HomeFlow` helpers inherited from `AppTest`. The first test checks several things
 * in order. A pushed notification must raise the unread counter and the toolbar badge before the
 * drawer is opened, and the keyboard must hide when the drawer button is tapped. The rows then
 * keep their configured order and each opens its own screen. The second test rotates after a
 * portrait keyboard resize and checks that the drawer still opens.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.AboutActivity;
import com.elsanor.mobifitnessdemo.activity.AchievementActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.FeedbackActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.ProfileActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes `View.draw` paint real pixels into a bitmap, which `showsBadge` reads
 * back to find the warning colour.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest extends AppTest {

    @Test
    public void rowsFollowConfigEachOpensItsScreenAndUnreadNotificationsShowOnRowAndIcon() {
        // Both checks below run before any notification exists, so a visible counter or badge at
        // this point would mean it was there from the start.
        Activity home = HomeFlow.toHome(phone, 1);
        View counter = HomeFlow.drawerRows(home, R.id.topList).findViewById(R.id.notificationCounter);
        assertEquals(View.GONE, counter.getVisibility());
        assertFalse(showsBadge(home));

        // a notification for everybody, announced by a push
        synchronized (server.state()) {
            // The state object doubles as a lock, so the notification is added while nothing else
            // holding the same monitor reads the array.
            server.state().data.getAsJsonArray("notifications").add(new JsonParser().parse(
                    "{id: 9, message: 'Pool closed on Monday', publishDate: '2016-05-25T10:00:00+03:00', data: {type: 'message'}}"));
        }
        Bundle push = new Bundle();
        push.putString("type", "message");
        push.putString("message", "Pool closed on Monday");
        // The listener service is built and fed the push directly, the same way a delivered
        // message would reach it.
        Robolectric.buildService(AppGcmListenerService.class).create().get().onMessageReceived("sender", push);
        assertTrue(phone.runUntil(() -> counter.getVisibility() == View.VISIBLE, 10));
        assertEquals("1", ((TextView) counter).getText().toString());
        assertTrue(showsBadge(home));

        // The keyboard is raised first so the click below can be checked for hiding it.
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(home.findViewById(R.id.toolbar), 0);
        HomeFlow.drawerButton(home).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(HomeFlow.drawerOpens(phone, home));
        // The drawer header is the first child of the container that holds the top list.
        View header = ((ViewGroup) HomeFlow.drawerRows(home, R.id.topList).getParent()).getChildAt(0);
        assertEquals("World of Fitness", ((TextView) header.findViewById(R.id.drawerTitle)).getText().toString());

        List<String> titles = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        // Rows are gathered top list first, then bottom list, so `titles` and `rows` share one
        // index order.
        for (int list : new int[]{R.id.topList, R.id.bottomList}) {
            ViewGroup group = HomeFlow.drawerRows(home, list);
            for (int i = 0; i < group.getChildCount(); i++) {
                rows.add(group.getChildAt(i));
                titles.add(((TextView) group.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Schedule", "News", "Clubs", "Profile", "My points", "Achievements", "Notifications",
                "Feedback", "About"), titles);
        // logged out, My points leads to the login; Achievements goes last (its screen is left open)
        Class<?>[] screens = {ScheduleActivity.class, NewsListActivity.class, ClubsActivity.class, ProfileActivity.class,
                OldLoginActivity.class, NotificationsActivity.class, FeedbackActivity.class, AboutActivity.class,
                AchievementActivity.class};
        // Index 5 is Achievements, the sixth title. Moving it to the end lines `rows` up with
        // `screens`, where the achievement screen comes last.
        rows.add(rows.remove(5));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).performClick();
            Class<?> screen = screens[i];
            // The screen's simple name is the assertion message, so a failure names the row that
            // opened the wrong screen.
            assertTrue(screen.getSimpleName(), phone.runUntil(() -> screen.isInstance(phone.front()), 10));
            if (screen != AchievementActivity.class) {
                // Every other screen is closed, and home must be back in front before the next row
                // is clicked, because the rows belong to home's drawer.
                phone.front().finish();
                assertTrue(phone.runUntil(() -> phone.front() == home, 10));
            }
        }
    }

    @Test
    public void drawerButtonOpensTheDrawerInLandscapeAfterTheKeyboardWasUpInPortrait() {
        Activity home = HomeFlow.toHome(phone, 1);
        // the keyboard takes part of the window in portrait, then goes: the app learns the full height
        resize(home, "w320dp-h320dp-port");
        resize(home, "w320dp-h470dp-port");
        assertEquals(470, Prefs.getInt(R.string.pref_content_height_without_keyboard));

        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        // Recreating applies the landscape qualifiers. After settling, the front activity is a new
        // instance, so `home` is no longer used.
        home.recreate();
        phone.settle(5, 10);
        Activity turned = phone.front();
        HomeFlow.drawerButton(turned).performClick();
        assertTrue(HomeFlow.drawerOpens(phone, turned));
    }

    /**
     * Sets the qualifiers and makes the window's view root dispatch a resize, so the app's size
     * listeners see the new height before the looper settles.
     */
    private void resize(Activity activity, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        phone.settle(3, 5);
    }

    /** Whether the toolbar's drawer icon is drawn with the badge (the scheme's warning colour). */
    private static boolean showsBadge(Activity activity) {
        // `createBitmap` rejects a zero width or height, so the icon must already be laid out.
        View icon = HomeFlow.drawerButton(activity);
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        int warning = Prefs.getColorSettings().getWarningColor();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The comparison is an exact ARGB match. The scan stops at the first pixel in the
                // warning colour and returns false only after every pixel was checked.
                if (bitmap.getPixel(x, y) == warning) {
                    return true;
                }
            }
        }
        return false;
    }
}
