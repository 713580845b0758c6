// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/**
 * A signed-in user's token and id.
 */
public class Session {
    private final TwitterAuthToken mAuthToken;
    private final long mId;

    public Session(TwitterAuthToken authToken, long id) {
        mAuthToken = authToken;
        mId = id;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getId() {
        return mId;
    }
}
