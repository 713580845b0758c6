// Stand-in for the Foursquare native OAuth library (not served by any registry): only the members this app calls.
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes at once with RESULT_OK. Started with a code (token exchange) it returns the access
 * token "token-" + code; otherwise (sign-in) it returns the authorization code "code-" + client id.
 * Needs an activity entry in the app's manifest.
 */
public class OAuthStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(FoursquareOAuth.EXTRA_CODE);
        Intent result = new Intent();
        if (code != null) {
            result.putExtra(FoursquareOAuth.EXTRA_ACCESS_TOKEN, "token-" + code);
        } else {
            result.putExtra(FoursquareOAuth.EXTRA_CODE, "code-" + getIntent().getStringExtra(FoursquareOAuth.EXTRA_CLIENT_ID));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
