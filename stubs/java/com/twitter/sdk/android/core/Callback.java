// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that reports a Result or a TwitterException. HTTP error responses arrive as
 * TwitterApiException.
 */
public abstract class Callback<T> implements retrofit.Callback<T> {

    @Override
    public final void success(T t, Response response) {
        success(new Result<>(t, response));
    }

    @Override
    public final void failure(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.HTTP) {
            failure(new TwitterApiException(error));
        } else {
            failure(new TwitterException(error.getMessage(), error));
        }
    }

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException e);
}
