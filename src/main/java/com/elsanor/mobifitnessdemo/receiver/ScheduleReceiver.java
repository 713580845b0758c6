package com.elsanor.mobifitnessdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;

/**
 * Target of the background sync alarm: refreshes the user's schedule, which also sets the next
 * alarm and reschedules the reminders.
 */
public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ScheduleService.getInstance().updateUserSchedule().subscribe(new SimpleRxSubscriber<>());
    }
}
