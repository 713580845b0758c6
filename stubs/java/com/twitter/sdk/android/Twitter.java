// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

/**
 * The Twitter kit handed to Fabric.with; building it sets up TwitterCore.
 */
public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
        new TwitterCore(authConfig);
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return TwitterCore.getInstance().getSessionManager();
    }
}
