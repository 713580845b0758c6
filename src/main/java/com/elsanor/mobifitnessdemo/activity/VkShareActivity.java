/*
 * Shares a message to the VK wall. On creation it restores the VK session or starts a login with
 * the scopes in SCOPE, then attaches to VkSharePresenter, which does the posting. The base share
 * activity calls sendMessage and getHashTag, and the presenter reports back through authorize and
 * showError. A login that ends in an error closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VkShareActivity extends BaseShareActivity<VkSharePresenter> {
    private static final String TAG = LogHelper.getTag(VkShareActivity.class);
    private static final String[] SCOPE = new String[]{
            "wall",
            "photos",
            "nohttps"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wakeUpSession returns false when no usable stored token exists. The presenter is
        // attached in both branches.
        if (!VKSdk.wakeUpSession(this)) {
            LogHelper.i(TAG, "don't have valid session");
            authorize();
        } else {
            LogHelper.i(TAG, "have valid session");
        }
        attachToPresenter();
    }

    @Override
    protected int getMaxMessageLength() {
        return 10000;
    }

    void authorize() {
        VKSdk.login(this, SCOPE);
    }

    @Override
    protected void sendMessage() {
        getPresenter().sendMessage(getMessage(), mImage, getUrl());
    }

    @Override
    protected String getHashTag() {
        return new SettingsWrapper(mSettings).getVkHashTag();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns true when it consumed a login result, so only other
        // results reach the base class. A successful login needs no action here, while a login
        // error finishes the activity.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
            }

            @Override
            public void onError(VKError error) {
                finish();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the presenter. It shows the VK error text in a dialog whose OK button only
     * dismisses it.
     */
    void showError(VKError error) {
        new AlertDialog.Builder(this)
                .setMessage(error.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected VkSharePresenter createPresenter() {
        return new VkSharePresenter();
    }
}
