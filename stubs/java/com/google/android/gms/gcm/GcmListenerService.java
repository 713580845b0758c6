// Stand-in for Google Play services GCM (not served by any registry): only the members this app calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Receives a push as the extras of the Intent that starts the service: "from" names the sender,
 * the other extras are the message data. Each message is handed to onMessageReceived on the
 * main thread, then the service stops itself.
 */
public abstract class GcmListenerService extends Service {
    private static final String EXTRA_FROM = "from";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString(EXTRA_FROM);
            data.remove(EXTRA_FROM);
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
