/*
 * Reacts to broadcasts it receives. On a time zone change it copies the JVM default zone into
 * Joda-Time's default zone. Then, for every broadcast it receives, it asks the schedule service to
 * plan its next user schedule update and the notification service to reschedule its notification.
 */
package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = LogHelper.getTag(TimeChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d(TAG, "onReceive " + intent.getAction());
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            try {
                // Joda-Time keeps its own default zone apart from java.util.TimeZone, so this line
                // brings Joda date math into line with the new system zone. If forTimeZone cannot
                // map the zone, it throws IllegalArgumentException; that is only printed and the
                // old Joda default stays.
                DateTimeZone newZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                DateTimeZone.setDefault(newZone);
                LogHelper.d(TAG, "new time zone " + DateTimeZone.getDefault());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // also send update command to services
        ScheduleService.getInstance().scheduleNextUserScheduleUpdate();
        NotificationService.getInstance().scheduleNotification().subscribe(new SimpleRxSubscriber<>());
    }
}
