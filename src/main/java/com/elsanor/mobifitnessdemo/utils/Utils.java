/*
 * Assorted app-wide helpers for starting activities, checking device state and showing feedback.
 * Several of them reach system services or resources through the application singleton, so callers
 * need no Context. The calendar launcher catches a missing target app, and schedule launches from
 * the drawer go through the application's own starter. startScheduleActivity is asynchronous and
 * chooses its destination only when the default-club lookup emits.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.ClubsScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHistoryActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;

import java.text.DecimalFormat;

public class Utils {

    public static boolean startCalendarInsertEvent(Context context, ScheduleItem item) {
        // Prefills a new calendar event with the item's real start and end instants, the workout
        // title and the club address; the calendar app then shows the event for the user to save.
        final Intent newEventIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getRealDate().getMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getRealEndTime().getMillis())
                .putExtra(CalendarContract.Events.TITLE, item.getWorkout().getTitle())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, item.getClub().getAddress());
        return Utils.startCalendarActivity(context, newEventIntent);
    }

    /**
     * Devices without a calendar app get a toast instead of a crash, and false.
     */
    public static boolean startCalendarActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogHelper.printStackTrace(e);
            Toast.makeText(context, R.string.calendar_activity_not_found_error_message, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MobiFitnessApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network comes back as null and counts as offline. A network that exists
        // but is not yet connected also counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }


    public static void startScheduleActivity(Context context, boolean isFromDrawer) {
        // The destination depends on the default club, so the intent is built only when the lookup
        // emits, which may be after this method returns.
        ClubService.getInstance().getDefaultClub().subscribe(new SimpleRxSubscriber<Club>() {
            @Override
            public void onNext(Club club) {
                Intent intent;
                // With a default club, that club's schedule opens directly; otherwise the clubs
                // schedule screen opens instead.
                if (club != null) {
                    intent = new Intent(context, ScheduleActivity.class)
                            .putExtras(ScheduleActivity.getIntentExtras(club.getId()));
                } else {
                    intent = new Intent(context, ClubsScheduleActivity.class);
                }
                if (isFromDrawer) {
                    // Launches from the drawer go through the application helper instead of a
                    // plain startActivity.
                    MobiFitnessApplication.getInstance().startActivityFromDrawer(context, intent);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    public static int compareLong(long lhs, long rhs) {
        // Orders values the same way as Long.compare; for example, compareLong(3, 5) returns -1.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static Uri getNotificationSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = MobiFitnessApplication.getInstance().getPackageManager();
        try {
            // A successful lookup means the app is installed, and NameNotFoundException is the
            // only signal that it is absent.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showSnackbarForPoints(Activity activity, Settings settings, int points) {
        // The title pluralizes the points just earned, and the message pluralizes the current
        // credit balance taken from settings.
        String title = activity.getString(R.string.points_added_snackbar_title,
                activity.getResources().getQuantityString(R.plurals.points, points, points));
        String message = activity.getString(R.string.points_added_snackbar_message,
                activity.getResources().getQuantityString(R.plurals.points, settings.getBalance().getCredits(),
                        settings.getBalance().getCredits()));
        Snackbar.with(activity)
                .title(title)
                .message(message)
                .addListener(new Snackbar.SimpleSnackbarListener() {
                    @Override
                    public void onClick() {
                        // Tapping the snackbar opens the points history.
                        final Intent intent = new Intent(activity, PointsHistoryActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    public static void showSnackbarForNewStatus(Activity activity, Settings settings) {
        String title = activity.getString(R.string.achievement_snackbar_title);
        String message = activity.getString(R.string.new_status_reached,
                settings.getCurrentStatusText());
        Snackbar.with(activity)
                .title(title)
                .message(message)
                .show();
    }

    public static String formatWeight(float weight) {
        // Keeps at most one fractional digit and drops a trailing zero, so 72.0f gives "72" and
        // 72.46f gives "72.5". The decimal separator follows the default locale.
        final DecimalFormat decimalFormat = new DecimalFormat("#.#");
        return decimalFormat.format(weight);
    }

    public static boolean shouldGivePoints(String text, String vkHashTag, String vkLink) {
        // Matching is case-insensitive, and null inputs count as empty.
        String textForCheck = text != null ? text.toLowerCase() : "";
        String vkHashTagForCheck = vkHashTag != null ? vkHashTag.toLowerCase() : "";
        String vkLinkForCheck = vkLink != null ? vkLink.toLowerCase() : "";
        boolean hasPoints = false;
        // If a hashtag or link is configured, the text must contain one of them; for example, the
        // tag #Fit matches "great #fit day". With neither configured, any non-empty text earns
        // points. Empty or null text never earns points.
        if (!TextUtils.isEmpty(vkHashTagForCheck) || !TextUtils.isEmpty(vkLinkForCheck)) {
            if ((!TextUtils.isEmpty(vkHashTagForCheck) && textForCheck.contains(vkHashTagForCheck))
                    || (!TextUtils.isEmpty(vkLinkForCheck) && textForCheck.contains(vkLinkForCheck))) {
                hasPoints = true;
            }
        } else if (!textForCheck.isEmpty()) {
            hasPoints = true;
        }
        return hasPoints;
    }

    public static NotificationCompat.Builder createNotificationWithIcons(Context context) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification);
        // The large icon is decoded only when the config enables it; otherwise only the small icon
        // is set.
        if (Config.hasLargeNotificationIcon()) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_notification_large));
        }
        return builder;
    }

    public static void launchTelephoneActivity(Context context, String telephoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telephoneNumber, null));
        context.startActivity(intent);
    }

}
