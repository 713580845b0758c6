// Stand-in for the Foursquare native OAuth library (not served by any registry): only the members this app calls.
package com.foursquare.android.nativeoauth.model;

/**
 * The authorization code of a sign-in, or why there is none.
 */
public class AuthCodeResponse {
    private final String mCode;
    private final Exception mException;

    public AuthCodeResponse(String code, Exception exception) {
        mCode = code;
        mException = exception;
    }

    public String getCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }
}
