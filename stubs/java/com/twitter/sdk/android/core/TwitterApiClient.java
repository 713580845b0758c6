// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.twitter.sdk.android.core.internal.TwitterApi;
import com.twitter.sdk.android.core.models.SafeListAdapter;
import com.twitter.sdk.android.core.models.SafeMapAdapter;

import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.converter.GsonConverter;

/**
 * Builds Retrofit services on the API host that sign their requests for one session. Requests
 * run on the Fabric executor, callbacks on the main thread.
 */
public class TwitterApiClient {
    private final RestAdapter mAdapter;
    private final HashMap<Class<?>, Object> mServices = new HashMap<>();

    public TwitterApiClient(Session session) {
        TwitterCore core = TwitterCore.getInstance();
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new SafeListAdapter())
                .registerTypeAdapterFactory(new SafeMapAdapter())
                .create();
        mAdapter = new RestAdapter.Builder()
                .setClient(new AuthenticatedClient(core.getAuthConfig(), session, core.getSSLSocketFactory()))
                .setEndpoint(new TwitterApi().getBaseHostUrl())
                .setConverter(new GsonConverter(gson))
                .setExecutors(core.getFabric().getExecutorService(), new MainThreadExecutor())
                .build();
    }

    /**
     * Each service interface is created once per client.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        Object service = mServices.get(cls);
        if (service == null) {
            service = mAdapter.create(cls);
            mServices.put(cls, service);
        }
        return (T) service;
    }
}
