/*
 * Wraps the fitness backend's REST endpoints in RxJava observables: each public method builds an
 * OkHttp request, tags it with a RequestType and passes it to requestData, which parses the body
 * with Gson into a ServerResponse, or to booleanRequest, which emits true. Both go through
 * makeRequest, which adds User-Agent, Content-Type, any stored If-None-Match and the Bearer token,
 * and on NOT_AUTHORIZED fetches a new token and retries once. makeSingleRequest checks
 * connectivity, runs the call synchronously on the subscribing thread and maps failures to
 * ApiErrorType. For GETs it saves the response ETag in the database under the type name plus a
 * suffix, so a later 304 becomes an unchanged-resource response. The two schedule calls also
 * delete stored tags for past weeks.
 */
package com.elsanor.mobifitnessdemo.api.network;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.AddToUserScheduleResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.AuthJson;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.api.network.json.ErrorJson;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.api.network.json.NotificationJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.api.network.json.ResetPasswordResponseJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleItemJson;
import com.elsanor.mobifitnessdemo.api.network.json.ScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.SettingsJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.UserScheduleJson;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Etag;
import com.elsanor.mobifitnessdemo.utils.AnalyticsUtils;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Server communication class.
 */
public class ServerApi {

    private static final String TAG = LogHelper.getTag(ServerApi.class);

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_IF_NONE_MATCH = "If-None-Match";
    public static final String HEADER_ETAG = "ETag";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Status 423 means something only for request types listed here; for any other type a 423
     * falls through to UNKNOWN_ERROR in getErrorType.
     */
    private static final Map<RequestType, ApiErrorType> ERROR_423 = new HashMap<>();

    /**
     * Responses at or above this code are errors: makeSingleRequest throws, RequestListenerWrapper
     * calls onError and logRequest logs them as failed.
     */
    private static final int MIN_RESPONSE_FAIL_CODE = 400;

    /**
     * Both timeouts are in seconds and are applied once, when getClient first creates the client.
     */
    private static final long CONNECTION_TIMEOUT = 30L;
    private static final long READ_TIMEOUT = 30L;

    private static final boolean LOG_HEADERS = false;
    private static final boolean LOG_LARGE_BODY = false;

    /**
     * Created lazily by the synchronized getClient, so all requests share one client and its
     * connection pool.
     */
    private OkHttpClient mClient;
    private static ServerApi sInstance;

    /**
     * Uses the application context, so the singleton never holds an Activity; it resolves every
     * URL and resource string.
     */
    private final Context mContext = MobiFitnessApplication.getInstance();
    private final Gson mGson = new Gson();

    /**
     * Serialises token refreshes so that concurrent NOT_AUTHORIZED failures trigger one auth call
     * instead of several.
     */
    private final Object mAuthRequestLock = new Object();
    /**
     * Wall-clock time of the last successful token refresh, read and written only while holding
     * mAuthRequestLock.
     */
    private long mLastAuthRequestTime;

    static {
        // A 423 on login is reported as a blocked card; other request types have no special
        // meaning for 423.
        ERROR_423.put(RequestType.LOGIN, ApiErrorType.CARD_IS_BLOCKED);
    }

    /**
     * Synchronized lazy init, so two threads can't create two instances and end up with separate
     * token-refresh locks.
     */
    public static synchronized ServerApi getInstance() {
        if (sInstance == null) {
            sInstance = new ServerApi();
        }
        return sInstance;
    }

    /**
     * Typical read call: a GET with no explicit method, so it takes part in ETag caching under the
     * key "NEWS".
     */
    public Observable<ServerResponse<List<NewsJson>>> getNews() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_news));

        Type type = new TypeToken<List<NewsJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.NEWS), type);
    }

    public Observable<ServerResponse<List<TrainerJson>>> getAllTrainers() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_all_trainers));

        Type type = new TypeToken<List<TrainerJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.TRAINERS), type);
    }

    /**
     * Shares RequestType.TRAINERS and adds no suffix, so this call and getAllTrainers store their
     * ETag under the same key and each can send the other's tag.
     */
    public Observable<ServerResponse<List<TrainerJson>>> getTrainersForClub(long clubId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_trainers_for_club, clubId));

        Type type = new TypeToken<List<TrainerJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.TRAINERS), type);
    }

    public Observable<ServerResponse<List<ClubJson>>> getClubs() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_clubs));

        Type type = new TypeToken<List<ClubJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.CLUBS), type);
    }

    /**
     * Emits true on any status below 400; errors arrive as ApiException through onError.
     */
    public Observable<Boolean> setDefaultClub(long clubId) {
        Request.Builder builder = new Request.Builder();
        // A positive id selects the club with a PUT carrying {"id": clubId}; zero or a negative id
        // clears the default with a DELETE to a different URL.
        if (clubId > 0) {
            JsonObject object = new JsonObject();
            object.addProperty("id", clubId);

            builder.url(makeUrl(R.string.url_change_default_club))
                    .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));
        } else {
            builder.url(makeUrl(R.string.url_delete_default_club))
                    .delete();
        }
        return booleanRequest(new AppRequest(builder, RequestType.CHANGE_DEFAULT_CLUB));
    }

    /**
     * Credentials travel in the JSON body. A 423 reply maps to CARD_IS_BLOCKED through ERROR_423,
     * unless the body carries a known error code, which wins.
     */
    public Observable<Boolean> login(String card, String password) {
        JsonObject object = new JsonObject();
        object.addProperty("card", card);
        object.addProperty("password", password);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_login))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));
        return booleanRequest(new AppRequest(builder, RequestType.LOGIN));
    }

    public Observable<Boolean> logout() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_logout))
                .post(null);
        return booleanRequest(new AppRequest(builder, RequestType.LOGOUT));
    }

    public Observable<ServerResponse<SettingsJson>> getSettings() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_settings));

        Type type = new TypeToken<SettingsJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.SETTINGS), type);
    }

    public Observable<ServerResponse<ScheduleJson>> getSchedule(final long clubId, final int year, final int weekOfYear) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_schedule, clubId, year, weekOfYear));

        Type type = new TypeToken<ScheduleJson>() {}.getType();

        // The suffix makes a key such as "SCHEDULE_7_<year>_12", so each club and week keeps its
        // own ETag; removeScheduleEtag rebuilds exactly this format to delete it.
        Observable<ServerResponse<ScheduleJson>> observable =  requestData(new AppRequest(builder, RequestType.SCHEDULE, "_" + clubId + "_" + year + "_" + weekOfYear), type, new RequestListener() {
            long startTime;

            @Override
            public void onStarted() {
                // The listener is created once per getSchedule call, so startTime is overwritten
                // on each attempt, including the retry after a token refresh.
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(int responseCode) {
                // Only 2xx responses are timed; a 304 served from the ETag is below 400 but is
                // excluded here so cached hits don't skew the numbers.
                if (responseCode < 300) {
                    long time = System.currentTimeMillis() - startTime;
                    // The elapsed milliseconds and the thresholds 500, 1000 and 5000 go to
                    // TimeUtils.formatEvent, which builds the label sent to analytics.
                    String label = TimeUtils.formatEvent("get from server: time",
                            Arrays.asList(500L, 1000L, 5000L), time);
                    AnalyticsUtils.getInstance().send(new HitBuilders.EventBuilder()
                            .setCategory("API")
                            .setAction("Schedule")
                            .setLabel(label)
                            .build());
                }
            }
        });

        // Runs for every emitted response, changed or unchanged, but not on error, so stale tags
        // are pruned only after a request got through.
        return observable.doOnNext(new Action1<ServerResponse<ScheduleJson>>() {
            @Override
            public void call(ServerResponse<ScheduleJson> objectServerResponse) {
                removeOldScheduleRequestEtags(RequestType.SCHEDULE, true, clubId, year, weekOfYear);
            }
        });
    }

    /**
     * Removes etags for schedule for weeks that already passed
     */
    private void removeOldScheduleRequestEtags(RequestType requestType, boolean useClubId,
                                               long clubId, int year, int weekOfYear) {
        // Matches ScheduleService.ItemsProcessor.deleteOldItems: weeks up to weekOfYear - 2 and,
        // from week 2 on, all of the previous year lose their rows, so their tags go too.
        for (int week = 1; week <= weekOfYear - 2; week++) {
            removeScheduleEtag(requestType, useClubId, clubId, year, week);
        }
        // Example: weekOfYear 5 removes weeks 1 to 3 of year Y and weeks 1 to 53 of Y-1;
        // weekOfYear 1 removes nothing, because both loop conditions fail at once.
        for (int week = 1; weekOfYear >= 2 && week <= 53; week++) {
            removeScheduleEtag(requestType, useClubId, clubId, year - 1, week);
        }
    }

    /**
     * Rebuilds the key from AppRequest.getEtagRequest: the type name, then "_clubId" only when
     * useClubId is set, then "_year_week", e.g. "USER_SCHEDULE_<year>_3".
     */
    private void removeScheduleEtag(RequestType requestType, boolean useClubId, long clubId, int year, int weekOfYear) {
        String request = requestType.name();
        if (useClubId) {
            request += "_" + clubId;
        }
        request += "_" + year + "_" + weekOfYear;
        try {
            // The delete matches on the "request" column, the same one getEtagModel queries, so a
            // removed row makes the next request for that week go out without If-None-Match.
            DeleteBuilder<Etag, String> deleteBuilder = DatabaseHelper.getInstance().getEtagDao().deleteBuilder();
            deleteBuilder.where().eq("request", request);

            // A count of zero is normal: most past weeks were never fetched.
            int deleteCount = deleteBuilder.delete();
            if (deleteCount > 0) {
                LogHelper.i(TAG, "removed schedule etag for " + year + "  " + weekOfYear);
            }
        } catch (SQLException e) {
            // A database failure is only logged; the schedule response has already been emitted
            // and is not affected.
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Parameters are not marked final, yet the anonymous Action1 below reads them, which relies on
     * Java 8 effectively-final capture.
     */
    public Observable<ServerResponse<UserScheduleJson>> getUserSchedule(int year, int weekOfYear) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_user_schedule, year, weekOfYear));

        Type type = new TypeToken<UserScheduleJson>() {}.getType();

        // The suffix has no club id, matching removeScheduleEtag called with useClubId false.
        Observable<ServerResponse<UserScheduleJson>> observable = requestData(new AppRequest(builder, RequestType.USER_SCHEDULE, "_" + year + "_" + weekOfYear), type);
        return observable.doOnNext(new Action1<ServerResponse<UserScheduleJson>>() {
            @Override
            public void call(ServerResponse<UserScheduleJson> objectServerResponse) {
                removeOldScheduleRequestEtags(RequestType.USER_SCHEDULE, false, 0, year, weekOfYear);
            }
        });
    }

    /**
     * A POST, so no ETag is sent or stored; the parsed AddToUserScheduleResponseJson is always
     * wrapped as a changed resource.
     */
    public Observable<ServerResponse<AddToUserScheduleResponseJson>> addToUserSchedule(long scheduleId) {
        JsonObject object = new JsonObject();
        object.addProperty("scheduleId", scheduleId);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_add_to_user_schedule))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));

        Type type = new TypeToken<AddToUserScheduleResponseJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.ADD_TO_USER_SCHEDULE), type);
    }

    /**
     * The subscription id is formatted into the URL and the DELETE has no body.
     */
    public Observable<Boolean> removeFromUserSchedule(long subscriptionId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_remove_from_user_schedule, subscriptionId))
                .delete();

        return booleanRequest(new AppRequest(builder, RequestType.REMOVE_FROM_USER_SCHEDULE));
    }

    /**
     * requestBody is sent as given, with the JSON media type; the caller must supply valid JSON
     * because nothing here checks it.
     */
    public Observable<Boolean> sendForm(String formCode, String requestBody) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_form, formCode))
                .post(RequestBody.create(MEDIA_TYPE_JSON, requestBody));

        return booleanRequest(new AppRequest(builder, RequestType.SEND_FORM));
    }

    public Observable<ServerResponse<List<PointsHistoryJson>>> getPointsHistory() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_points_history));

        Type type = new TypeToken<List<PointsHistoryJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.POINTS_HISTORY), type);
    }

    public Observable<ServerResponse<List<PointsInfoJson>>> getPointsInfo() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_points_info));

        Type type = new TypeToken<List<PointsInfoJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.POINTS_INFO), type);
    }

    /**
     * The code goes into the URL; the optional objectId is the only body content.
     */
    public Observable<ServerResponse<AddPointsJson>> addPoints(String code, Long objectId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_add_points, code));
        // A null objectId means a body-less POST, not a body containing a JSON null.
        if (objectId != null) {
            JsonObject object = new JsonObject();
            object.addProperty("objectId", objectId);

            builder.post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));
        } else {
            builder.post(null);
        }
        Type type = new TypeToken<AddPointsJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.ADD_POINTS), type);
    }

    /**
     * Returns the same AddPointsJson shape as addPoints, parsed from a body-less POST.
     */
    public Observable<ServerResponse<AddPointsJson>> sendWeightAchievement() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_achievement))
                .post(null);

        Type type = new TypeToken<AddPointsJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.SEND_ACHIEVEMENT), type);
    }

    public Observable<Boolean> setStatus(String status) {
        JsonObject object = new JsonObject();
        object.addProperty("id", status);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_set_status))
                .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));

        return booleanRequest(new AppRequest(builder, RequestType.SET_STATUS));
    }

    public Observable<Boolean> sendGcmToken(String token) {
        JsonObject object = new JsonObject();
        object.addProperty("token", token);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_send_gcm_token))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));

        return booleanRequest(new AppRequest(builder, RequestType.SEND_GCM_TOKEN));
    }

    public Observable<Boolean> setNotificationType(int type) {
        JsonObject object = new JsonObject();
        object.addProperty("type", type);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_set_notification_type))
                .put(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));

        return booleanRequest(new AppRequest(builder, RequestType.SET_NOTIFICATION_TYPE));
    }

    public Observable<ServerResponse<List<NotificationJson>>> getUserNotifications() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_user_notifications));

        Type type = new TypeToken<List<NotificationJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.USER_NOTIFICATIONS), type);
    }

    public Observable<ServerResponse<List<VideoJson>>> getVideos() {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_videos));

        Type type = new TypeToken<List<VideoJson>>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.VIDEOS), type);
    }

    public Observable<ServerResponse<ResetPasswordResponseJson>> resetPassword(String phone) {
        JsonObject object = new JsonObject();
        object.addProperty("phone", phone);

        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_reset_password))
                .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(object)));

        Type type = new TypeToken<ResetPasswordResponseJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.RESET_PASSWORD), type);
    }

    /**
     * The suffix is the bare id, so item 42 is cached under "SCHEDULE_ITEM42", with no underscore,
     * unlike the schedule keys.
     */
    public Observable<ServerResponse<ScheduleItemJson>> getScheduleItem(long itemId) {
        Request.Builder builder = new Request.Builder()
                .url(makeUrl(R.string.url_get_schedule_item, itemId));

        Type type = new TypeToken<ScheduleItemJson>() {}.getType();
        return requestData(new AppRequest(builder, RequestType.SCHEDULE_ITEM, "" + itemId), type);
    }

    /**
     * Synchronized because requests run on whichever threads subscribe; without it two threads
     * could each build a client.
     */
    private synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient();
            mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            mClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        }
        return mClient;
    }

    /**
     * The path resource is a format string, and params fill its placeholders through
     * Context.getString, so their count and order must match the resource.
     */
    private String makeUrl(int url, Object... params) {
        return getApiUrl() + mContext.getString(url, params);
    }

    /**
     * The base URL comes from three resources joined with no separator, so any slash must be
     * inside the resources.
     */
    private String getApiUrl() {
        return mContext.getString(R.string.api_scheme) + mContext.getString(R.string.api_host) + mContext.getString(R.string.api_path);
    }

    /**
     * Shorthand for calls that need no timing callbacks.
     */
    private <T> Observable<ServerResponse<T>> requestData(final AppRequest request, final Type type) {
        return requestData(request, type, null);
    }

    /**
     * Observable.create defers all work until subscription, so the blocking HTTP call runs on the
     * subscriber's thread and each subscription performs a new request.
     */
    private <T> Observable<ServerResponse<T>> requestData(final AppRequest request, final Type type, final RequestListener listener) {
        return Observable.create(
                new Observable.OnSubscribe<ServerResponse<T>>() {
                    @Override
                    public void call(Subscriber<? super ServerResponse<T>> observer) {
                        try {
                            // Throws ApiException for no network, I/O failure, status 400 or
                            // above, or a failed token refresh, and all of these land in the outer
                            // catch.
                            ReadResponse response = makeRequest(request, listener);

                            // A 304 means the stored ETag still matches, so the body is not parsed
                            // and the caller gets a marker to keep its cached data.
                            if (response.response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                                observer.onNext(ServerResponse.<T>newUnchangedResourceResponse());
                                observer.onCompleted();
                                return;
                            }

                            T result;
                            try {
                                // Gson returns null for an empty body, so a 2xx with no content is
                                // emitted as a changed response with a null result rather than as
                                // an error.
                                result = mGson.fromJson(response.body, type);
                            } catch (JsonSyntaxException e) {
                                observer.onError(new ApiException(ApiErrorType.COULD_NOT_PARSE_RESPONSE));
                                return;
                            }
                            observer.onNext(ServerResponse.newChangedResourceResponse(result));
                            observer.onCompleted();

                        } catch (ApiException e) {
                            // Only ApiException is caught; a RuntimeException thrown while parsing
                            // or by the subscriber is not routed to onError here.
                            observer.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Same flow as requestData, but the body is ignored and any status below 400, 304 included,
     * counts as success.
     */
    private Observable<Boolean> booleanRequest(final AppRequest request) {
        return Observable.create(
                new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> observer) {
                        try {
                            makeRequest(request, null);
                            observer.onNext(true);
                            observer.onCompleted();
                        } catch (ApiException e) {
                            observer.onError(e);
                        }
                    }
                }
        );
    }

    /**
     * Returns null when no token is stored; makeRequest checks authTokenExists first, so
     * setAuthHeader is reached only after that check passes.
     */
    private String getAuthHeader() {
        String token = Prefs.getString(R.string.pref_access_token);
        return token != null ? "Bearer " + token : null;
    }

    /**
     * Uses addHeader, which appends, so it must run once per request; makeRequest calls it before
     * its retry loop for that reason.
     */
    private void addBasicHeader(AppRequest request) {
        request.builder.addHeader(HEADER_USER_AGENT, Config.getUserAgent())
                .addHeader(HEADER_CONTENT_TYPE, "application/json; charset=utf-8");
        // Only GETs get a stored tag; for any other method getLastEtag returns null and no
        // If-None-Match is sent.
        String etag = request.getLastEtag();
        if (etag != null) {
            request.builder.addHeader(HEADER_IF_NONE_MATCH, etag);
        }
    }

    /**
     * Sets 'Authorization' header. Header value can't be null.
     */
    private void setAuthHeader(Request.Builder builder) {
        // OkHttp requires headers to be non null
        //noinspection ConstantConditions
        builder.header(HEADER_AUTHORIZATION, getAuthHeader());
    }

    private boolean authTokenExists() {
        return Prefs.contains(R.string.pref_access_token);
    }

    /**
     * Returns the first response below 400 or throws; at most two calls to the endpoint are made,
     * each possibly preceded by a token refresh.
     */
    private ReadResponse makeRequest(AppRequest request, RequestListener listener) throws ApiException {
        addBasicHeader(request);

        // Trace: a 401 on the first try (count 1) refreshes the token and retries; a second 401
        // (count 2) fails 2 < 2 and is thrown.
        int requestCount = 0;
        final int MAX_REQUEST_COUNT = 2;
        while (requestCount < MAX_REQUEST_COUNT) {
            try {
                // A missing token is thrown before requestCount grows, so the catch below can
                // fetch a token and the loop still allows two real attempts.
                if (!authTokenExists()) {
                    throw new ApiException(ApiErrorType.NOT_AUTHORIZED);
                }

                requestCount++;
                // header() replaces any earlier value, so a retry sends the freshly stored token
                // instead of a second Authorization line.
                setAuthHeader(request.builder);

                // A new wrapper per attempt keeps the listener optional; on a retry the listener
                // sees a second start and end.
                return makeSingleRequest(request, new RequestListenerWrapper(listener));
            } catch (ApiException e) {
                // Only NOT_AUTHORIZED with an attempt still left triggers a refresh; every other
                // error, or a refresh that returns false, rethrows the original exception.
                if (requestCount < MAX_REQUEST_COUNT && e.errorType == ApiErrorType.NOT_AUTHORIZED) {
                    if (makeAuthorizationRequest()) {
                        continue;
                    }
                }
                throw e;
            }
        }

        // can't happen
        throw new RuntimeException();
    }

    /**
     * Fetches a new access token and stores it in Prefs; true means the caller should retry.
     */
    private boolean makeAuthorizationRequest() throws ApiException {
        // Captured before waiting on the lock: if another thread finished a refresh while this one
        // waited, its time is later and this call returns without a network request.
        long requestTime = System.currentTimeMillis();
        synchronized (mAuthRequestLock) {
            if (mLastAuthRequestTime > requestTime) {
                return true;
            }

            // No method is set, so this is a GET; it carries no Authorization header, because
            // setAuthHeader is not called on this path.
            Request.Builder builder = new Request.Builder()
                    .url(makeUrl(R.string.url_oauth_access_token, mContext.getString(R.string.franchise)));
            AppRequest request = new AppRequest(builder, RequestType.AUTH);
            // Because it is a GET, the AUTH request also takes part in ETag storage and can send
            // If-None-Match under the key "AUTH".
            addBasicHeader(request);
            try {
                // Goes straight to makeSingleRequest, bypassing makeRequest, so a failing auth
                // call can't recurse into another refresh.
                ReadResponse read = makeSingleRequest(request, new RequestListenerWrapper(null));
                AuthJson result = mGson.fromJson(read.body, AuthJson.class);
                // Replaces the stored token; the retry in makeRequest reads it back through
                // setAuthHeader.
                Prefs.putString(R.string.pref_access_token, result.accessToken);
                LogHelper.i(TAG, "access token updated");
                // Set after the token is saved, so threads that were waiting see a time later than
                // their own start and skip a second refresh.
                mLastAuthRequestTime = System.currentTimeMillis();
                return true;
            } catch (ApiException e) {
                // Without a network the caller reports that, not NOT_AUTHORIZED.
                if (e.errorType == ApiErrorType.NO_NETWORK) {
                    throw e;
                }
                // Other failures mean the refresh did not help, and makeRequest rethrows the
                // original NOT_AUTHORIZED.
                return false;
            }
        }
    }

    /**
     * Performs one HTTP exchange with no retries: it checks the network, executes, logs, maps
     * errors and records the ETag.
     */
    private ReadResponse makeSingleRequest(AppRequest appRequest, RequestListenerWrapper listener) throws ApiException {
        // Failing early keeps an offline device from waiting for the 30-second connect timeout.
        if (!Utils.hasNetworkConnection()) {
            throw new ApiException(ApiErrorType.NO_NETWORK);
        }

        // Built on every attempt, so the Authorization header set just before is included.
        Request request = appRequest.builder.build();
        try {
            Response response;
            // Start and end bracket only execute(); an IOException skips dispatchEnd, so the
            // listener gets neither onError nor onSuccess.
            listener.dispatchStart();
            response = getClient().newCall(request).execute();
            listener.dispatchEnd(response.code());
            // Reads the whole body into memory before the status check, so error bodies are
            // available to getErrorFromBody.
            ReadResponse readResponse = new ReadResponse(response);
            logRequest(request, readResponse);
            // Example: a 401 whose body has no known code becomes NOT_AUTHORIZED, which
            // makeRequest answers with a token refresh.
            if (response.code() >= MIN_RESPONSE_FAIL_CODE) {
                throw new ApiException(getErrorType(appRequest, readResponse));
            }

            // Runs on 304 as well, since 304 is below 400, so the stored tag is rewritten with
            // whatever ETag the 304 response carries.
            appRequest.updateEtag(readResponse);

            return readResponse;
        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure, a timeout or a failed body read alike, is reported as
            // UNKNOWN_ERROR.
            throw new ApiException(ApiErrorType.UNKNOWN_ERROR);
        }
    }

    /**
     * Does nothing unless Config.LOGS_ENABLED; it may throw IOException while copying the request
     * body, which makeSingleRequest turns into UNKNOWN_ERROR.
     */
    protected void logRequest(Request request, ReadResponse readResponse) throws IOException {
        if (Config.LOGS_ENABLED) {
            String requestString = request.method() + " " + request.urlString();
            // A RequestBody can't be read as a string directly, so it is written into an okio
            // Buffer and read back as UTF-8.
            if (!request.method().toLowerCase().equals("get") && request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                requestString += " " + buffer.readUtf8();
            }
            if (readResponse.response.code() >= MIN_RESPONSE_FAIL_CODE) {
                LogHelper.d(TAG, "request failed " + requestString);
            } else {
                LogHelper.d(TAG, "request success " + requestString);
            }

            String body = unescape(readResponse.body);

            LogHelper.i(TAG, "response = " + readResponse.response.code() + "  " + body);
        }
    }

    /**
     * Returns the input unchanged if anything throws, because body is reassigned only after the
     * whole loop finishes.
     */
    private String unescape(String body) {
        try {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            while (i < body.length()) {
                // A backslash as the last character makes charAt(i + 1) throw, which the catch
                // below absorbs.
                if (body.charAt(i) == '\\' && body.charAt(i + 1) == 'u') {
                    String temp = body.substring(i + 2, i + 6);
                    int value = Integer.parseInt(temp, 16);
                    builder.append((char) value);
                    i += 6;
                    continue;
                } else {
                    builder.append(body.charAt(i));
                }
                i++;
            }
            body = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The code in the body takes precedence over the HTTP status; the status is consulted only
     * when getErrorFromBody returns null.
     */
    private ApiErrorType getErrorType(AppRequest request, ReadResponse response) {
        ApiErrorType error = getErrorFromBody(response);
        if (error != null) {
            return error;
        }

        // Example: 403 becomes TRY_LATER and 404 becomes WRONG_FRANCHISE_CODE; any status not
        // listed here ends in UNKNOWN_ERROR.
        switch (response.response.code()) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return ApiErrorType.NOT_AUTHORIZED;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ApiErrorType.TRY_LATER;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return ApiErrorType.WRONG_FRANCHISE_CODE;
            // The missing break is harmless: for an unlisted type control leaves the switch and
            // reaches the UNKNOWN_ERROR return.
            case 423:
                if (ERROR_423.containsKey(request.type)) {
                    return ERROR_423.get(request.type);
                }
        }

        return ApiErrorType.UNKNOWN_ERROR;
    }

    /**
     * Returns null when the body is empty, is not valid JSON or carries a code outside 1001 to 1010,
     * so the caller falls back to the HTTP status.
     */
    private ApiErrorType getErrorFromBody(ReadResponse response) {
        try {
            ErrorJson error = mGson.fromJson(response.body, ErrorJson.class);
            // A null ErrorJson, as from an empty body, is turned into code 0, which matches no
            // case and leads to the null return.
            switch (error != null ? error.code : 0) {
                case 1001:
                    return ApiErrorType.TRY_LATER;
                case 1002:
                    return ApiErrorType.PHONE_NO_SET;
                case 1003:
                    return ApiErrorType.INVALID_PHONE;
                case 1004:
                    return ApiErrorType.CARD_NOT_SET;
                case 1005:
                    return ApiErrorType.PASSWORD_NOT_SET;
                case 1006:
                    return ApiErrorType.CARD_IS_BLOCKED;
                case 1007:
                    return ApiErrorType.PHONE_CONNECTED_TO_ANOTHER_CARD;
                case 1008:
                    return ApiErrorType.INCORRECT_PASSWORD;
                case 1009:
                    return ApiErrorType.EXCEEDED_MAX_REGISTRATION_ATTEMPTS;
                case 1010:
                    return ApiErrorType.CARD_CONNECTED_TO_ANOTHER_PHONE;
            }
        } catch (JsonSyntaxException e) {
            // can happen
        }
        return null;
    }

    /**
     * Optional timing hooks for one HTTP attempt; only getSchedule supplies one.
     */
    private interface RequestListener {

        void onStarted();

        void onError();

        void onSuccess(int responseCode);
    }

    /**
     * Lets makeSingleRequest call the hooks without null checks and decides between onError and
     * onSuccess by status code.
     */
    private class RequestListenerWrapper {

        private final RequestListener listener;

        private RequestListenerWrapper(RequestListener listener) {
            this.listener = listener;
        }

        public void dispatchStart() {
            if (listener != null) {
                listener.onStarted();
            }
        }

        /**
         * Example: 304 calls onSuccess(304), while 404 calls onError with no code.
         */
        public void dispatchEnd(int responseCode) {
            if (listener != null) {
                if (responseCode >= MIN_RESPONSE_FAIL_CODE) {
                    listener.onError();
                } else {
                    listener.onSuccess(responseCode);
                }
            }
        }
    }

    /**
     * Pairs an OkHttp builder with its RequestType and optional key suffix, and handles ETag
     * lookup and storage for GET requests.
     */
    static class AppRequest {
        final Request.Builder builder;
        final RequestType type;
        /**
         * Appended to the type name to build the ETag key, so requests of the same type with
         * different parameters keep separate tags.
         */
        private String requestIdSuffix;
        /**
         * Cached lowercase HTTP method, filled on first use by getMethod.
         */
        private String method;

        private AppRequest(Request.Builder builder, RequestType type) {
            this(builder, type, null);
        }

        private AppRequest(Request.Builder builder, RequestType type, String requestIdSuffix) {
            this.builder = builder;
            this.type = type;
            this.requestIdSuffix = requestIdSuffix;
        }

        /**
         * Key format: type name plus suffix, e.g. "SCHEDULE" + "_7_<year>_12".
         */
        private String getEtagRequest() {
            String id = null;
            if (isGet()) {
                id = type.name();
            }
            if (requestIdSuffix != null) {
                id += requestIdSuffix;
            }
            return id;
        }

        /**
         * Returns null for non-GET requests, when no row is stored or on a database error, and
         * each case means no If-None-Match is sent.
         */
        public String getLastEtag() {
            String etag = null;
            if (isGet()) {
                try {
                    Etag etagModel = getEtagModel();
                    if (etagModel != null) {
                        etag = etagModel.getEtag();
                    }
                } catch (SQLException e) {
                    LogHelper.printStackTrace(e);
                }
            }
            return etag;
        }

        private boolean isGet() {
            return getMethod().equals("get");
        }

        /**
         * The builder must already have its URL and method when this first runs, because build()
         * is needed to read the method, and the value is cached afterwards.
         */
        private String getMethod() {
            if (method == null) {
                method = builder.build().method().toLowerCase();
            }
            return method;
        }

        /**
         * Writes in a DatabaseUtils transaction; non-GET requests never touch the table.
         */
        public void updateEtag(final ReadResponse response) {
            if (isGet()) {
                DatabaseUtils.callInTransaction(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // header() returns null when the response has no ETag, and that null is
                        // passed to Etag as is.
                        Etag etag = new Etag(getEtagRequest(), response.response.header(HEADER_ETAG));
                        DatabaseHelper.getInstance().getEtagDao().createOrUpdate(etag);
                        return null;
                    }
                });
            }
        }

        /**
         * Looks up the stored row by the same key updateEtag writes and removeScheduleEtag
         * deletes.
         */
        private Etag getEtagModel() throws SQLException {
            return DatabaseHelper.getInstance().getEtagDao().queryBuilder()
                    .where().eq("request", getEtagRequest()).queryForFirst();
        }
    }

    /**
     * Holds the response and its fully read body, since an OkHttp body can be read only once and
     * both logging and parsing need it.
     */
    static class ReadResponse {
        Response response;
        String body;

        private ReadResponse(Response response) throws IOException {
            this.response = response;
            // string() reads the whole body and closes it; an IOException here reaches
            // makeSingleRequest as UNKNOWN_ERROR.
            this.body = response.body().string();
        }
    }

    /**
     * Constant names become ETag key prefixes in the database, so renaming one leaves its stored
     * tags unused.
     */
    private enum RequestType {
        NEWS, TRAINERS, CLUBS, CHANGE_DEFAULT_CLUB, AUTH, LOGIN, LOGOUT, SETTINGS, SCHEDULE,
        USER_SCHEDULE, ADD_TO_USER_SCHEDULE, REMOVE_FROM_USER_SCHEDULE, SEND_FORM, POINTS_HISTORY,
        POINTS_INFO, ADD_POINTS, SET_STATUS, SEND_GCM_TOKEN, SET_NOTIFICATION_TYPE, SEND_ACHIEVEMENT,
        USER_NOTIFICATIONS, VIDEOS, RESET_PASSWORD, SCHEDULE_ITEM
    }
}
