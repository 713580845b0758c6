// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter's sign-in pages cannot be reached, so authorize signs in at once with a local session
 * (token "local-token", secret "local-secret", user id 0), makes it the active session and
 * reports it as a success before returning. No activity is started.
 */
public class TwitterAuthClient {
    private static final String LOCAL_TOKEN = "local-token";
    private static final String LOCAL_SECRET = "local-secret";

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = new TwitterSession(new TwitterAuthToken(LOCAL_TOKEN, LOCAL_SECRET), 0);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session, null));
    }

    /**
     * authorize starts no activity, so no result belongs to this client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
