package com.elsanor.mobifitnessdemo.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

/**
 * Target of the workout reminder alarm: shows the reminders due at the alarm's time.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String EXTRA_TIME = "EXTRA_TIME";

    /**
     * The request code is fixed, so an alarm set with a new intent replaces the previous one.
     * The time travels in the intent, because NotificationService only shows reminders for the
     * time it last scheduled.
     */
    public static PendingIntent getAlarmIntent(long time) {
        Context context = MobiFitnessApplication.getInstance();
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_TIME, time);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.getInstance().showNextNotification(intent.getLongExtra(EXTRA_TIME, 0));
    }
}
