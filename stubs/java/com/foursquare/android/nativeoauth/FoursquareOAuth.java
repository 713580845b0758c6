// Stand-in for the Foursquare native OAuth library (not served by any registry): only the members this app calls.
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

/**
 * Sign-in and token exchange both go through OAuthStandInActivity, which answers at once without
 * reaching Foursquare (the client secret is not needed there). The results carry the extras
 * "code" and "access_token".
 */
public final class FoursquareOAuth {
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_ACCESS_TOKEN = "access_token";

    private FoursquareOAuth() {
    }

    public static Intent getConnectIntent(Context context, String clientId) {
        return new Intent(context, OAuthStandInActivity.class)
                .putExtra(EXTRA_CLIENT_ID, clientId);
    }

    public static AuthCodeResponse getAuthCodeFromResult(int resultCode, Intent data) {
        String code = getResultExtra(resultCode, data, EXTRA_CODE);
        return code != null ? new AuthCodeResponse(code, null)
                : new AuthCodeResponse(null, new Exception("No authorization code in the result"));
    }

    public static Intent getTokenExchangeIntent(Context context, String clientId, String clientSecret, String code) {
        return new Intent(context, OAuthStandInActivity.class)
                .putExtra(EXTRA_CODE, code);
    }

    public static AccessTokenResponse getTokenFromResult(int resultCode, Intent data) {
        String token = getResultExtra(resultCode, data, EXTRA_ACCESS_TOKEN);
        return token != null ? new AccessTokenResponse(token, null)
                : new AccessTokenResponse(null, new Exception("No access token in the result"));
    }

    private static String getResultExtra(int resultCode, Intent data, String name) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(name) : null;
    }
}
