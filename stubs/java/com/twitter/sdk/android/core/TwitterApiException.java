// Stand-in for the Twitter Kit SDK (not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core;

import java.util.List;

import retrofit.RetrofitError;

/**
 * An HTTP error response from the API. The error code is the first code of the body's
 * {"errors":[{"code":..,"message":..}]}, or 0 when the body has none.
 */
public class TwitterApiException extends TwitterException {
    private final int mErrorCode;

    public TwitterApiException(RetrofitError error) {
        super(error.getMessage(), error);
        mErrorCode = readErrorCode(error);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    private static int readErrorCode(RetrofitError error) {
        try {
            ApiErrors body = (ApiErrors) error.getBodyAs(ApiErrors.class);
            return body.errors.get(0).code;
        } catch (RuntimeException e) {
            // No body, a body that is not the errors JSON, or an empty list.
            return 0;
        }
    }

    static class ApiErrors {
        List<ApiError> errors;
    }

    static class ApiError {
        int code;
    }
}
