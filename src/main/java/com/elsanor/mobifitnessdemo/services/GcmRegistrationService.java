package com.elsanor.mobifitnessdemo.services;

import android.app.IntentService;
import android.content.Intent;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's GCM token and sends it to the server unless that token was already sent.
 * The sent token is kept in Prefs. Failures are only logged; the next start tries again.
 */
public class GcmRegistrationService extends IntentService {

    private static final String TAG = LogHelper.getTag(GcmRegistrationService.class);

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            LogHelper.i(TAG, "GCM token received");
            if (!token.equals(Prefs.getString(R.string.pref_last_sent_gcm_token))) {
                // The request runs on this worker thread; an error is thrown out of single().
                ServerApi.getInstance().sendGcmToken(token).toBlocking().single();
                Prefs.putString(R.string.pref_last_sent_gcm_token, token);
                LogHelper.i(TAG, "GCM token sent");
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }
}
