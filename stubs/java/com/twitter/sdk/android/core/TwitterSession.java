// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

/**
 * A Twitter user's session.
 */
public class TwitterSession extends Session {

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        super(authToken, userId);
    }
}
