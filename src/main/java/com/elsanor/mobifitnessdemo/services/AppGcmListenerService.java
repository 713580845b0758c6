/*
 * Turns incoming GCM push messages into system notifications. onMessageReceived maps the payload's
 * type field to a GcmMessageType and reads the message text. When both are present, it asks the
 * notification service to update server notifications and posts a local notification. The
 * notification is built on an io thread while a partial wake lock is held. Its tap action is a
 * PendingIntent whose back stack depends on the type; for example, SCHEDULE opens the schedule
 * list with the item screen above it. Notification ids and PendingIntent request codes both come
 * from Prefs.getAndIncrementNotificationId.
 */
package com.elsanor.mobifitnessdemo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsListActivity;
import com.elsanor.mobifitnessdemo.activity.NotificationsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.GcmMessageType;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AppGcmListenerService extends GcmListenerService {

    private static final String TAG = LogHelper.getTag(AppGcmListenerService.class);

    /**
     * Keys of the GCM data bundle that this service reads.
     */
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_SCHEDULE_ID = "scheduleItemId";
    private static final String FIELD_NEWS_ID = "newsId";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        LogHelper.i(TAG, "on GCM message received");
        logData(data);
        // A null type, or an empty or missing message text, makes the push produce nothing.
        GcmMessageType gcmMessageType = GcmMessageType.fromRestName(data.getString(FIELD_TYPE));
        if (gcmMessageType != null) {
            String message = data.getString(FIELD_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                NotificationService.getInstance().updateServerNotifications(false);
                showNotification(gcmMessageType, message, data);
            }
        }
    }

    /**
     * The partial wake lock keeps the CPU running while the notification is built off the calling
     * thread. onCompleted and onError both release it, so it is freed however the Observable ends.
     */
    private void showNotification(final GcmMessageType gcmMessageType, final String message, final Bundle data) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        // build and show the notification in background, the wake lock is released when done
        Observable.<Void>create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // This runs on Schedulers.io(), and getIntent may query the club table through
                // getDefaultClubId. An exception raised here, such as the RuntimeException
                // getIntent throws for an unlisted type, is routed to onError, which still
                // releases the wake lock.
                showNotification(message, getIntent(gcmMessageType, data));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onCompleted() {
                wakeLock.release();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                wakeLock.release();
            }
        });
    }

    /**
     * A new id is taken from Prefs for each call and passed to notify. Auto-cancel removes the
     * notification once it is tapped, and BigTextStyle lets a long message expand past one line.
     */
    private void showNotification(String notificationMessage, PendingIntent pendingIntent) {
        String title = getString(R.string.push_message_title);
        NotificationCompat.Builder builder =
                Utils.createNotificationWithIcons(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(notificationMessage)
                        .setContentIntent(pendingIntent)
                        .setSound(Utils.getNotificationSoundUri())
                        .setAutoCancel(true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle(title)
                .bigText(notificationMessage);
        builder.setStyle(bigTextStyle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(Prefs.getAndIncrementNotificationId(), builder.build());
    }

    /**
     * Each handled message type maps to its own tap target. Any other type falls to default and
     * throws, so a new GcmMessageType value needs a case here.
     */
    private PendingIntent getIntent(GcmMessageType gcmMessageType, Bundle data) {
        PendingIntent intent;
        switch (gcmMessageType) {
            case MESSAGE:
                intent = getNotificationsActivityIntent();
                break;
            case SCHEDULE:
                intent = getScheduleItemActivityIntent(data);
                break;
            case NEWS:
                intent = getNewsIntent(data);
                break;
            case LOYALTY:
                intent = getPointsIntent();
                break;
            default:
                throw new RuntimeException();
        }
        return intent;
    }

    private PendingIntent getNotificationsActivityIntent() {
        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent);
        // The request code comes from the same counter on each call. This keeps
        // FLAG_UPDATE_CURRENT from merging this PendingIntent with one built for an earlier
        // notification that used a different code.
        return taskStackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the club flagged as the user's default if there is one, else the first stored club,
     * else 0 when no clubs exist. For example, clubs [5, 9 (default)] give 9, clubs [5, 7] with
     * neither flagged give 5, and no clubs give 0.
     */
    private long getDefaultClubId() {
        List<Club> clubs = DatabaseHelper.getInstance().getClubDao().queryForAll();
        for (Club club : clubs) {
            if (club.isDefaultUserClub()) {
                return club.getId();
            }
        }
        // return first item id
        return clubs.isEmpty()  ? 0L : clubs.get(0).getId();
    }

    /**
     * Ids arrive as strings in the bundle. A missing or non-numeric value makes Long.parseLong
     * throw NumberFormatException, so the result stays 0; for example, "42" gives 42 and "abc"
     * gives 0.
     */
    private long getExtraId(Bundle data, String key) {
        long itemId = 0;
        try {
            itemId = Long.parseLong(data.getString(key));
        } catch (NumberFormatException e) {
            // do nothing
        }
        return itemId;
    }

    private PendingIntent getScheduleItemActivityIntent(Bundle data) {
        long itemId = getExtraId(data, FIELD_SCHEDULE_ID);

        // The schedule for the default club sits beneath the item screen in the task stack, so
        // Back from the item returns to the schedule.
        Intent scheduleActivityIntent = new Intent(getApplicationContext(), ScheduleActivity.class)
                .putExtras(ScheduleActivity.getIntentExtras(getDefaultClubId(), true));
        Intent scheduleItemIntent = new Intent(getApplicationContext(), ScheduleItemActivity.class)
                .putExtras(ScheduleItemActivity.getIntentExtras(itemId));
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(scheduleActivityIntent)
                .addNextIntent(scheduleItemIntent);
        return taskStackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getNewsIntent(Bundle data) {
        long newsId = getExtraId(data, FIELD_NEWS_ID);
        Intent newsListActivityIntent = new Intent(getApplicationContext(), NewsListActivity.class);
        // The news list sits beneath the details screen, so Back from the details lands on the
        // list.
        Intent newsDetailsIntent = NewsDetailsActivity.createIntent(getApplicationContext(), newsId);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(newsListActivityIntent)
                .addNextIntent(newsDetailsIntent);
        return taskStackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPointsIntent() {
        Intent intent = new Intent(getApplicationContext(), PointsActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext())
                .addNextIntent(intent);
        return taskStackBuilder.getPendingIntent(Prefs.getAndIncrementNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void logData(Bundle data) {
        // Every payload key and value is logged, but only when Config.LOGS_ENABLED is set.
        if (Config.LOGS_ENABLED) {
            for (String key : data.keySet()) {
                LogHelper.i(TAG, String.format("data[%s] = %s", key, data.get(key)));
            }
        }
    }
}
