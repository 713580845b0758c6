/*
 * The sign-in flow runs authorize, then the WebView's redirect check, then onRedirect, then
 * requestAccessToken, and each step passes its result to the next. The token exchange runs on an
 * IO thread, and the listener hears the outcome on the main thread. Every HTTP call goes through
 * execute, which turns a failed status into an IOException. getRecentPostCaptions reads the stored
 * token each time it runs, so it depends on an earlier successful sign-in. The settings from init
 * and the listener are shared state, and both must be set before authorize.
 */
package com.elsanor.mobifitnessdemo.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Client of Instagram's API for the signed-in user's own posts. authorize signs the user in
 * through Instagram's OAuth page in a WebView dialog (code flow); the access token is kept in
 * Prefs. init must run once at startup.
 */
public class InstagramClient {

    private static final String TAG = LogHelper.getTag(InstagramClient.class);
    private static final String API_URL = "https://api.instagram.com";

    /**
     * Created lazily by the synchronized getInstance, so all callers share one client and its
     * settings.
     */
    private static InstagramClient sInstance;

    /**
     * One HTTP client is shared by the token exchange and the media request.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * Set only by init; authorize and requestAccessToken read them when they build requests.
     */
    private String mClientId;
    private String mClientSecret;
    private String mCallbackUrl;
    /**
     * Called without a null check from the dialog's cancel listener and from onRedirect, so it
     * must be set before authorize.
     */
    private AuthorizationListener mAuthorizationListener;

    /** The system property "instagram.api.url" points the client at another host. */
    private static String getApiUrl() {
        return System.getProperty("instagram.api.url", API_URL);
    }

    public static synchronized InstagramClient getInstance() {
        if (sInstance == null) {
            sInstance = new InstagramClient();
        }
        return sInstance;
    }

    public void init(String clientId, String clientSecret, String callbackUrl) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallbackUrl = callbackUrl;
    }

    /**
     * Only checks that a token is stored; it does not ask Instagram whether the token still works.
     */
    public boolean isAuthorized() {
        return Prefs.getString(R.string.pref_instagram_access_token) != null;
    }

    /**
     * Receives the outcome of the next authorize call.
     */
    public void setAuthorizationListener(AuthorizationListener listener) {
        mAuthorizationListener = listener;
    }

    /**
     * Opens Instagram's sign-in page. When it redirects to the callback URL, the code it carries
     * is exchanged for an access token. Closing the dialog or denying access counts as cancel.
     */
    public void authorize(Activity activity) {
        // Uri.Builder encodes the parameters, so a callback URL with ':' or '/' goes through as
        // one query value.
        String url = Uri.parse(getApiUrl() + "/oauth/authorize/").buildUpon()
                .appendQueryParameter("client_id", mClientId)
                .appendQueryParameter("redirect_uri", mCallbackUrl)
                .appendQueryParameter("response_type", "code")
                .build().toString();

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched by prefix, since the redirect adds code or error parameters after the
                // callback URL; any other URL loads in the WebView as usual.
                if (url.startsWith(mCallbackUrl)) {
                    // The cancel listener is cleared before dismissal, so from here on only
                    // onRedirect reports the outcome.
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    onRedirect(Uri.parse(url));
                    // Returning true stops the WebView from loading the callback URL itself.
                    return true;
                }
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        dialog.setContentView(webView);
        // The back key or a touch outside cancels the dialog, which reports onCancel.
        dialog.setOnCancelListener(d -> mAuthorizationListener.onCancel());
        webView.loadUrl(url);
        dialog.show();
    }

    private void onRedirect(Uri uri) {
        // With no code in the redirect the user refused, so error_reason is only logged and the
        // flow ends as a cancel.
        String code = uri.getQueryParameter("code");
        if (code == null) {
            LogHelper.i(TAG, "authorization refused: " + uri.getQueryParameter("error_reason"));
            mAuthorizationListener.onCancel();
            return;
        }
        // The exchange blocks on the network, so it runs on the IO scheduler, and its result is
        // switched back to the main thread.
        Observable.create((Subscriber<? super String> subscriber) -> {
            try {
                subscriber.onNext(requestAccessToken(code));
                subscriber.onCompleted();
            } catch (IOException | RuntimeException e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    // Nothing to do here, because the single token is handled in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.printStackTrace(e);
                        mAuthorizationListener.onError();
                    }

                    @Override
                    public void onNext(String token) {
                        // The token is stored before onSuccess, so the listener already sees
                        // isAuthorized return true.
                        Prefs.putString(R.string.pref_instagram_access_token, token);
                        mAuthorizationListener.onSuccess();
                    }
                });
    }

    /**
     * Under the OAuth code flow, redirect_uri must equal the one sent to the authorize page, so
     * both requests use mCallbackUrl.
     */
    private String requestAccessToken(String code) throws IOException {
        Request request = new Request.Builder()
                .url(getApiUrl() + "/oauth/access_token")
                .post(new FormEncodingBuilder()
                        .add("client_id", mClientId)
                        .add("client_secret", mClientSecret)
                        .add("grant_type", "authorization_code")
                        .add("redirect_uri", mCallbackUrl)
                        .add("code", code)
                        .build())
                .build();
        return execute(request).get("access_token").getAsString();
    }

    /**
     * Captions of the user's posts published at or after the given time (seconds since the
     * epoch), newest first. Posts without a caption are left out. Delivered on the main thread.
     */
    public Observable<List<String>> getRecentPostCaptions(long minTimestamp) {
        // Nothing runs until subscription, and each subscriber sends its own request.
        return Observable.create((Subscriber<? super List<String>> subscriber) -> {
            try {
                // The token is read when the request runs, not when the Observable is created.
                String url = Uri.parse(getApiUrl() + "/v1/users/self/media/recent/").buildUpon()
                        .appendQueryParameter("access_token", Prefs.getString(R.string.pref_instagram_access_token))
                        .appendQueryParameter("min_timestamp", String.valueOf(minTimestamp))
                        .build().toString();
                List<String> captions = new ArrayList<>();
                for (JsonElement media : execute(new Request.Builder().url(url).build()).getAsJsonArray("data")) {
                    JsonElement caption = media.getAsJsonObject().get("caption");
                    // A post without a caption has either no caption key or a JSON null, so both
                    // are skipped.
                    if (caption != null && caption.isJsonObject()) {
                        captions.add(caption.getAsJsonObject().get("text").getAsString());
                    }
                }
                // The list is empty when no post is recent enough.
                subscriber.onNext(captions);
                subscriber.onCompleted();
            } catch (IOException | RuntimeException e) {
                subscriber.onError(e);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any HTTP error status is thrown as an IOException.
     */
    private JsonObject execute(Request request) throws IOException {
        // The call is synchronous and runs on the caller's thread, which is the IO scheduler for
        // both callers.
        Response response = mHttpClient.newCall(request).execute();
        // The body is read before the status check, so the error message carries the server's
        // reply.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("Instagram request failed with " + response.code() + ": " + body);
        }
        // A body that is not a JSON object throws a RuntimeException, which both callers catch.
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * Every callback arrives on the main thread, from the dialog, the WebView redirect, or the
     * main-thread subscriber.
     */
    public interface AuthorizationListener {
        void onSuccess();

        void onError();

        void onCancel();
    }
}
