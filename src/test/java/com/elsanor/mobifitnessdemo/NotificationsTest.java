/*
 * Checks server notifications and push messages. A push is delivered by building
 * AppGcmListenerService with Robolectric and starting it with a message intent, then reading the
 * notifications that appear in the shadow NotificationManager. Each notification's PendingIntent
 * reveals the screen, or the stack of screens, it would open. The token test runs
 * GcmRegistrationService twice and uses the session's gcmToken on the server to show that the
 * second run sends nothing. push() depends on new notifications being added after the existing
 * ones, because it returns the one at the old count.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.activity.TestPanelActivity;
import com.elsanor.mobifitnessdemo.services.AppGcmListenerService;
import com.elsanor.mobifitnessdemo.services.GcmRegistrationService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The server's notifications (list, unread count in the drawer, news read from them) and push: a message given to
 * AppGcmListenerService through the GCM stand-in, and the token GcmRegistrationService sends.
 */
public class NotificationsTest extends AccountSteps {

    @Test
    public void pushRefreshesTheNotificationsAndTheirUnreadCountAndOpensTheNews() {
        toHome(1);
        // Logged in, so the points screen is in front and shows the drawer's unread counter.
        PointsActivity points = logIn("100001", "1234");
        synchronized (server.state()) {
            // Notification 10 is added to the server before the push, so the refresh the push
            // triggers fetches it.
            server.state().data.getAsJsonArray("notifications").add(new JsonParser().parse("{\"id\": 10, \"message\": "
                    + "\"Yoga on Saturday is free\", \"publishDate\": \"2016-05-25T10:00:00+03:00\", "
                    + "\"data\": {\"type\": \"news\", \"newsId\": 3}}"));
        }
        Notification notification = push("news", "Yoga on Saturday is free", "newsId", "3");
        assertEquals("Yoga on Saturday is free", shadowOf(notification).getContentText());
        // A news push opens a two-intent stack: the list first, then the details of news 3 on top
        // of it.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(NewsListActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(NewsDetailsActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals(3, opens[1].getLongExtra("news_id", 0));
        TextView counter = (TextView) points.findViewById(R.id.notificationCounter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The unread counter shows exactly the one new notification.
        assertEquals("1", counter.getText().toString());

        drawer(R.string.drawer_notifications);
        NotificationsActivity notifications = await(NotificationsActivity.class);
        ListView list = (ListView) notifications.findViewById(android.R.id.list);
        // Opening the list marks everything as read, so the stored unread count drops to 0 and the
        // counter is hidden.
        assertEquals(5, list.getCount());
        assertEquals(0, Prefs.getUnreadNotificationCount());
        assertEquals(View.GONE, ((View) notifications.findViewById(R.id.notificationCounter)).getVisibility());
        View newest = list.getChildAt(0);
        assertEquals("Yoga on Saturday is free", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        // Row 3 is built through the adapter, because it may not be drawn yet. A plain message has
        // no read-more button.
        View message = list.getAdapter().getView(3, null, list);
        assertEquals("Your card expires in 10 days", ((TextView) message.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.readMoreButton).getVisibility());
        newest.findViewById(R.id.readMoreButton).performClick();
        // The read-more button on the newest row opens news 3, whose title is "Yoga weekend".
        assertEquals("Yoga weekend", text(await(NewsDetailsActivity.class), R.id.title_view));
    }

    @Test
    public void eachPushTypeOpensItsScreenAndTheTokenIsSentOnceAndShown() {
        toHome(1);
        assertEquals(NotificationsActivity.class.getName(), opens(push("message", "Hello")).getComponent().getClassName());
        assertEquals(PointsActivity.class.getName(), opens(push("loyalty", "Double points this week")).getComponent().getClassName());
        // A schedule push opens the schedule with the item's details on top of it, and passes the
        // push's scheduleItemId on as item_id.
        Notification schedule = push("schedule", "Yoga moved to 9:00", "scheduleItemId", "101201620");
        Intent[] stack = shadowOf(schedule.contentIntent).getSavedIntents();
        assertEquals(ScheduleActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(ScheduleItemActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(101201620L, stack[1].getLongExtra("item_id", 0));
        // A birthday push is started directly rather than through push(), because it posts nothing
        // and push() would wait in vain.
        int shown = notifications().size();
        Robolectric.buildService(AppGcmListenerService.class, pushIntent("birthday", "Happy birthday")).create().startCommand(0, 1);
        phone.settle(5, 5);
        assertEquals(shown, notifications().size());

        Robolectric.buildService(GcmRegistrationService.class, new Intent()).create().startCommand(0, 1);
        // The service sends its token and then stores it as the last one sent. That stored value
        // must match the token the server's session holds.
        assertTrue(phone.runUntil(() -> Prefs.getString(R.string.pref_last_sent_gcm_token) != null, 10));
        String token = Prefs.getString(R.string.pref_last_sent_gcm_token);
        assertEquals(token, session().gcmToken);
        synchronized (server.state()) {
            // The server's copy is cleared. The second run stops itself and leaves it null,
            // because its token equals the one already sent.
            session().gcmToken = null;
        }
        GcmRegistrationService again = Robolectric.buildService(GcmRegistrationService.class, new Intent()).create().startCommand(0, 1).get();
        assertTrue(phone.runUntil(() -> shadowOf(again).isStoppedBySelf(), 10));
        assertNull(session().gcmToken);
        // The test panel shows the same token.
        phone.start(new Intent(phone.front(), TestPanelActivity.class));
        assertEquals(token, text(await(TestPanelActivity.class), R.id.pushToken));
    }

    /**
     * Counts the notifications, delivers the push, waits for a new one, settles for any later
     * work, and returns the notification at the old count, which is the first one added.
     */
    private Notification push(String type, String message, String... extras) {
        int before = notifications().size();
        Robolectric.buildService(AppGcmListenerService.class, pushIntent(type, message, extras)).create().startCommand(0, 1);
        assertTrue(phone.runUntil(() -> notifications().size() > before, 20));
        phone.settle(3, 5);
        return notifications().get(before);
    }

    private static Intent pushIntent(String type, String message, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppGcmListenerService.class)
                .putExtra("from", "1234567890").putExtra("type", type).putExtra("message", message);
        // The extras are read as key, value pairs, so ("newsId", "3") adds newsId = "3". An odd
        // count makes extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * Returns every notification posted so far in this test, as recorded by the shadow
     * NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns the single intent a notification opens. Pushes that open a stack are read with
     * getSavedIntents instead.
     */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
