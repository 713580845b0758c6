/*
 * Posts a status to Twitter, optionally with one image. sendMessage stores the text and marks a
 * request as running. With an image it first uploads the file to the media endpoint and then posts
 * the status with the returned media id; otherwise it posts straight away. Both endpoints are
 * reached through Retrofit clients built lazily from the active Twitter session and reused. Each
 * success or failure path clears the running flag, and the result reaches the activity through
 * runViewAction as onPostSent or processError.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.AuthenticatedClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;

import java.io.File;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLSocketFactory;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public class TwitterSharePresenter extends BaseSharePresenter<TwitterShareActivity> {

    private static final String TAG = LogHelper.getTag(TwitterSharePresenter.class);
    private MediaApiClient mMediaApiClient;
    private StatusApiClient mStatusApiClient;
    /**
     * Held between calls because the text is sent only after the optional image upload finishes.
     */
    private String mMessage;

    public void sendMessage(String message, Uri image) {
        mMessage = message;
        // Cleared again in each success and failure callback below, so every path ends the request
        // state.
        setExecutingRequest(true);

        if (image != null) {
            uploadImage(image);
        } else {
            sendPost(null);
        }
    }

    /**
     * Built from the session active at first use and reused for later posts.
     */
    private MediaApiClient getMediaClient() {
        if (mMediaApiClient == null) {
            TwitterSession session = Twitter.getSessionManager().getActiveSession();
            mMediaApiClient = new MediaApiClient(session);
        }
        return mMediaApiClient;
    }

    /**
     * Same lazy, build-once pattern as getMediaClient, for the status endpoint.
     */
    private StatusApiClient getStatusClient() {
        if (mStatusApiClient == null) {
            TwitterSession session = Twitter.getSessionManager().getActiveSession();
            mStatusApiClient = new StatusApiClient(session);
        }
        return mStatusApiClient;
    }

    private void uploadImage(Uri image) {
        // The image Uri's path is used as a local file path and uploaded as raw octet-stream
        // bytes.
        TypedFile typedImage = new TypedFile("application/octet-stream", new File(image.getPath()));

        getMediaClient().getService().uploadMedia(typedImage, new Callback<MediaResponse>() {

            @Override
            public void success(Result<MediaResponse> result) {
                // The upload's media id string becomes the media_ids field of the status post,
                // chaining the two requests.
                sendPost(result.data.mediaId);
            }

            @Override
            public void failure(TwitterException e) {
                setExecutingRequest(false);
                processError(e);
            }
        });
    }

    private void sendPost(String mediaIds) {
        getStatusClient().getCustomStatusesService().update(mMessage, mediaIds, new Callback<Object>() {
            @Override
            public void success(Result<Object> result) {
                LogHelper.i(TAG, "post success");
                setExecutingRequest(false);

                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onPostSent();
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                setExecutingRequest(false);
                processError(e);
            }
        });
    }

    private void processError(final TwitterException e) {
        runViewAction(new Runnable() {
            @Override
            public void run() {
                getView().processError(e);
            }
        });
    }

    /**
     * Maps the media_id_string field of the upload response, so the id is kept in string form.
     */
    static class MediaResponse {

        @SerializedName("media_id_string")
        String mediaId;
    }

    /**
     * Retrofit client pointed at the upload host rather than the default API host; requests carry
     * the session's authorization through AuthenticatedClient.
     */
    public static class MediaApiClient {

        private RestAdapter mAdapter;
        private MediaService mService;

        MediaApiClient(TwitterAuthConfig authConfig, Session session,
                       TwitterApi twitterApi, SSLSocketFactory sslSocketFactory, ExecutorService executorService) {
            // Rejects a null session up front; the public constructor passes the active session,
            // which is null when no user is logged in.
            if (session == null) {
                throw new IllegalArgumentException("Session must not be null.");
            }
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new SafeListAdapter())
                    .registerTypeAdapterFactory(new SafeMapAdapter())
                    .create();
            this.mAdapter = new RestAdapter.Builder()
                    .setClient(new AuthenticatedClient(authConfig, session, sslSocketFactory))
                    .setEndpoint(System.getProperty("twitter.upload.url", "https://upload.twitter.com"))
                    .setConverter(new GsonConverter(gson))
                    .setExecutors(executorService, new MainThreadExecutor())
                    .build();
        }

        public MediaApiClient(Session session) {
            this(TwitterCore.getInstance().getAuthConfig(), session, new TwitterApi(),
                    TwitterCore.getInstance().getSSLSocketFactory(),
                    TwitterCore.getInstance().getFabric().getExecutorService());
        }

        /**
         * Creates the Retrofit service proxy on first use and caches it.
         */
        public MediaService getService() {
            if (mService == null) {
                mService = mAdapter.create(MediaService.class);
            }
            return mService;
        }
    }

    public interface MediaService {

        /**
         * Multipart POST with the file in the "media" part; the callback parameter makes the call
         * asynchronous.
         */
        @Multipart
        @POST("/1.1/media/upload.json")
        void uploadMedia(@Part("media") TypedFile file, Callback<MediaResponse> cb);
    }

    interface StatusService {

        /**
         * Form-encoded POST carrying the status text and the media id string.
         */
        @FormUrlEncoded
        @POST("/1.1/statuses/update.json")
        void update(@Field("status") String status,
                    @Field("media_ids") String mediaIds,
                    Callback<Object> cb);
    }

    /**
     * Extends TwitterApiClient so the custom StatusService is created with the same authenticated
     * session.
     */
    class StatusApiClient extends TwitterApiClient {

        public StatusApiClient(TwitterSession session) {
            super(session);
        }

        public StatusService getCustomStatusesService() {
            return getService(StatusService.class);
        }
    }
}
