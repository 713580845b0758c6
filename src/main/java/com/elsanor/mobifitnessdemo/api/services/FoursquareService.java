/*
 * Wraps the Foursquare HTTP API as RxJava observables for finding nearby fitness venues and
 * checking in. The OAuth token is kept in preferences and is sent as a query parameter on every
 * call. One OkHttpClient is built lazily and reused. Each request goes through makeRequest, which
 * blocks on the call, logs it with the token masked, rejects HTTP error codes and unwraps the JSON
 * "response" object into the requested class. Venue search first loads app settings, then queries
 * by the franchise title; check-in posts with all parameters in the URL.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.RequestParams;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareCheckInResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareSearchResponse;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FoursquareService {
    private static final String API_URL = "https://api.foursquare.com/v2";
    private static final long CONNECTION_TIMEOUT = 30;
    private static final long READ_TIMEOUT = 30;
    private static final String TAG = LogHelper.getTag(FoursquareService.class);

    private static final String PARAM_TOKEN = "oauth_token";
    private static final String PARAM_VERSION = "v";

    private static final String API_VERSION = "20140806";
    private static final String REQUEST_VENUES_SEARCH = "/venues/search";
    private static final String REQUEST_CHECK_IN = "/checkins/add";
    private static final int SEARCH_RADIUS = 2000;
    private static final String CATEGORY_FITNESS = "4bf58dd8d48988d176941735";

    private static FoursquareService sInstance;

    private Gson mGson = new Gson();
    private OkHttpClient mClient;

    public static synchronized FoursquareService getInstance() {
        if (sInstance == null) {
            sInstance = new FoursquareService();
        }
        return sInstance;
    }

    public void setToken(String token) {
        Prefs.putString(R.string.pref_foursquare_token, token);
    }

    /**
     * Reads the token stored by setToken; null means no token has been saved.
     */
    private String getToken() {
        return Prefs.getString(R.string.pref_foursquare_token);
    }

    /**
     * Only a null token counts as logged out, so a stored empty string still reports true.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

    /**
     * Synchronized so that concurrent requests on different threads create at most one client and
     * share its connection settings.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
            mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            mClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        }
        return mClient;
    }

    private String makeUrl(String path, RequestParams params) {
        // The "foursquare.api.url" system property, when set, replaces the default base URL, for
        // example to point requests at another server.
        return System.getProperty("foursquare.api.url", API_URL) + path + params.asUrlParams();
    }

    /**
     * Nothing runs until subscription, and then the call blocks the subscribing thread, so callers
     * must subscribe or observe on a background scheduler.
     */
    private <T> Observable<T> makeRequest(final Request.Builder builder, final Class<T> responseClass) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                ApiUtils.executeWithRuntimeException(new ApiUtils.ApiTask() {
                    @Override
                    public void execute() throws Exception {
                        Request request = builder.build();

                        Response response = getHttpClient().newCall(request).execute();
                        // The body is read before the status check so that failed requests are
                        // logged with their server response too.
                        String responseBody = response.body().string();

                        logRequest(request, response, responseBody);

                        // Any 4xx or 5xx status ends the request with an exception before any
                        // parsing, so onNext is never reached for it.
                        if (response.code() >= 400) {
                            throw new RuntimeException("failed");
                        }
                        JsonObject root = new JsonParser().parse(responseBody).getAsJsonObject();

                        // Only the "response" member of the JSON envelope is mapped; for example
                        // {"meta":{...},"response":{"venues":[...]}} yields a
                        // FoursquareSearchResponse built from the inner object.
                        T json = mGson.fromJson(root.getAsJsonObject("response"), responseClass);
                        subscriber.onNext(json);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }

    protected void logRequest(Request request, Response response, String responseBody) throws IOException {
        if (Config.LOGS_ENABLED) {
            String url = request.urlString();
            String token = getToken();
            if (token != null && !token.isEmpty()) {
                // The token is part of the URL query, so it is replaced by "***" before the URL is
                // written to the log.
                url = url.replace(token, "***");
            }
            String requestString = request.method() + " " + url;
            // Request bodies are copied into a buffer and appended only for non-GET methods.
            if (!request.method().toLowerCase().equals("get") && request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                requestString += " " + buffer.readUtf8();
            }
            if (response.code() >= 400) {
                LogHelper.d(TAG, "request failed " + requestString);
            } else {
                LogHelper.d(TAG, "request success " + requestString);
            }
            LogHelper.i(TAG, "response = " + response.code() + "  " + responseBody);
        }
    }

    public Observable<List<FoursquareVenue>> searchVenues(final LatLng location) {
        // The settings are needed for the franchise title that becomes the search query.
        return SettingsService.getInstance().getSettings()
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Settings, Observable<List<FoursquareVenue>>>() {
                    @Override
                    public Observable<List<FoursquareVenue>> call(Settings settings) {
                        // observeOn(io) above makes this flatMap, and so the blocking HTTP call,
                        // run on an I/O thread; the venue list is then delivered on the main
                        // thread.
                        return searchVenues(location, settings.getFranchise().getTitle());
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every request starts from these two parameters, the stored token and the fixed API version,
     * then adds its own.
     */
    private RequestParams getBasicParams() {
        return new RequestParams()
                .add(PARAM_TOKEN, getToken())
                .add(PARAM_VERSION, API_VERSION);
    }

    /**
     * Limits results to the fixed category id and SEARCH_RADIUS around the given point and matches
     * by club name.
     */
    private Observable<List<FoursquareVenue>> searchVenues(LatLng location, String clubName) {
        RequestParams params = getBasicParams()
                .add("ll", location.latitude + "," + location.longitude)
                .add("radius", SEARCH_RADIUS)
                .add("categoryId", CATEGORY_FITNESS)
                .add("query", clubName);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(REQUEST_VENUES_SEARCH, params));
        return makeRequest(builder, FoursquareSearchResponse.class)
                .map(new Func1<FoursquareSearchResponse, List<FoursquareVenue>>() {
                    @Override
                    public List<FoursquareVenue> call(FoursquareSearchResponse response) {
                        // A response with no "venues" member gives an empty list, so subscribers
                        // never receive null.
                        return response.venues != null ? response.venues : new ArrayList<FoursquareVenue>();
                    }
                });
    }

    /**
     * The server reply is mapped to a null Void, so subscribers only learn about success or
     * failure.
     */
    public Observable<Void> checkIn(String venueId, String message) {
        RequestParams params = getBasicParams()
                .add("venueId", venueId)
                .add("shout", message);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(REQUEST_CHECK_IN, params))
                .post(null); //We place all parameters into url, so no body here
        return makeRequest(builder, FoursquareCheckInResponse.class)
                .map(new Func1<FoursquareCheckInResponse, Void>() {
                    @Override
                    public Void call(FoursquareCheckInResponse foursquareCheckInResponse) {
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
