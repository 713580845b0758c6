// Stand-in for the Foursquare native OAuth library (not served by any registry): only the members this app calls.
package com.foursquare.android.nativeoauth.model;

/**
 * The access token of a token exchange, or why there is none.
 */
public class AccessTokenResponse {
    private final String mAccessToken;
    private final Exception mException;

    public AccessTokenResponse(String accessToken, Exception exception) {
        mAccessToken = accessToken;
        mException = exception;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Exception getException() {
        return mException;
    }
}
