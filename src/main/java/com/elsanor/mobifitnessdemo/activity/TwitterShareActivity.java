/*
 * Twitter version of the share screen. On creation it starts a Twitter login when there is no
 * active session and finishes the screen if that login fails. It forwards activity results to the
 * login client so the login can complete. Sending hands the message and the inherited image to
 * TwitterSharePresenter, and errors come back through processError, which logs them and shows a
 * generic toast.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterShareActivity extends BaseShareActivity<TwitterSharePresenter> {

    private static final String TAG = LogHelper.getTag(TwitterShareActivity.class);
    private TwitterAuthClient mTwitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an existing session no auth client is created, so mTwitterAuthClient stays null and
        // onActivityResult skips the forward.
        if (Twitter.getSessionManager().getActiveSession() == null) {
            LogHelper.i(TAG, "session is null, logging in");
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {

                @Override
                public void success(Result<TwitterSession> result) {
                    LogHelper.i(TAG, "login success");
                }

                @Override
                public void failure(TwitterException e) {
                    LogHelper.i(TAG, "login failure " + e);
                    finish();
                }
            });
        }
        attachToPresenter();
    }

    @Override
    protected int getMaxMessageLength() {
        // Caps the message at 140 characters.
        return 140;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTwitterAuthClient != null) {
            // TwitterAuthClient receives the login result through this callback; without the
            // forward the authorize callback would not be told the outcome.
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void sendMessage() {
        getPresenter().sendMessage(getMessage(), mImage);
    }

    @Override
    protected String getHashTag() {
        // The hashtag comes from the inherited settings, read through SettingsWrapper.
        SettingsWrapper settings = new SettingsWrapper(mSettings);
        return settings.getTwitterHashTag();
    }

    void processError(TwitterException e) {
        LogHelper.i(TAG, "post failure " + e);

        // Only API errors carry an error code to log, while every failure gets the same toast.
        if (e instanceof TwitterApiException) {
            TwitterApiException apiException = (TwitterApiException) e;
            LogHelper.i(TAG, "api error " + apiException.getErrorCode());
        }
        Toast.makeText(this, R.string.social_post_unknown_error, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected TwitterSharePresenter createPresenter() {
        return new TwitterSharePresenter();
    }
}
