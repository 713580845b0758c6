// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.internal;

/**
 * The REST API host.
 */
public class TwitterApi {
    public static final String BASE_HOST_URL = "https://api.twitter.com";

    public String getBaseHostUrl() {
        return System.getProperty("twitter.api.url", BASE_HOST_URL);
    }
}
