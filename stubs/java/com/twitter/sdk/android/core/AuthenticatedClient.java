// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * Sends each request over OkHttp with an Authorization header naming the app's consumer key and
 * the session's token: OAuth oauth_consumer_key="..", oauth_token="..". No signature is computed.
 */
public class AuthenticatedClient implements Client {
    private final TwitterAuthConfig mAuthConfig;
    private final Session mSession;
    private final Client mClient;

    /**
     * A null socket factory leaves OkHttp's default in place.
     */
    public AuthenticatedClient(TwitterAuthConfig authConfig, Session session, SSLSocketFactory sslSocketFactory) {
        mAuthConfig = authConfig;
        mSession = session;
        OkHttpClient okHttpClient = new OkHttpClient();
        if (sslSocketFactory != null) {
            okHttpClient.setSslSocketFactory(sslSocketFactory);
        }
        mClient = new OkClient(okHttpClient);
    }

    @Override
    public Response execute(Request request) throws IOException {
        List<Header> headers = new ArrayList<>(request.getHeaders());
        headers.add(new Header("Authorization", getAuthorizationHeader()));
        return mClient.execute(new Request(request.getMethod(), request.getUrl(), headers, request.getBody()));
    }

    private String getAuthorizationHeader() throws UnsupportedEncodingException {
        return "OAuth oauth_consumer_key=\"" + URLEncoder.encode(mAuthConfig.getConsumerKey(), "UTF-8")
                + "\", oauth_token=\"" + URLEncoder.encode(mSession.getAuthToken().token, "UTF-8") + "\"";
    }
}
