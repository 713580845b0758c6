// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import javax.net.ssl.SSLSocketFactory;

import io.fabric.sdk.android.Kit;

/**
 * Holds the app's auth config and the session manager. The last one built is the instance.
 */
public class TwitterCore extends Kit {
    private static TwitterCore sInstance;

    private final TwitterAuthConfig mAuthConfig;
    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();

    public TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
        sInstance = this;
    }

    public static TwitterCore getInstance() {
        return sInstance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return mAuthConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }

    /**
     * Null: requests use the HTTP client's default SSL setup.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
