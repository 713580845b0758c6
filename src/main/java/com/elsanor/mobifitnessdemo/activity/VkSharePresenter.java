/*
 * Posts a message to the VK wall, optionally with an uploaded photo and a link. sendMessage stores
 * the text and marks a request as running. It then either uploads the photo first and posts from
 * that upload's callback, or posts at once. Each completion or error path clears the running flag.
 * Results and errors are relayed to VkShareActivity through runViewAction, and an API
 * authorization failure sends the view back to login.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;

import java.io.File;

public class VkSharePresenter extends BaseSharePresenter<VkShareActivity> {
    static final String TAG = LogHelper.getTag(VkSharePresenter.class);
    private static final int ERROR_AUTHORIZATION_FAILED = 5;

    /**
     * Text of the pending post. It is set by sendMessage and read later in makePost, which may run
     * only after a photo upload has finished.
     */
    private String mMessage;

    public void sendMessage(String message, Uri image, String url) {
        mMessage = message;
        setExecutingRequest(true);
        // With an image, the post waits for the upload to finish. Without one, the attachments
        // hold only the link, or nothing when url is null or empty.
        if (image != null) {
            uploadPhoto(image, url);
        } else {
            VKAttachments attachments = new VKAttachments();
            if (!TextUtils.isEmpty(url)) {
                attachments.add(new VKApiLink(url));
            }
            makePost(attachments);
        }
    }

    private void uploadPhoto(Uri image, final String url) {
        VKRequest request = VKApi.uploadWallPhotoRequest(new File(image.getPath()), 0, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The upload response is parsed as a photo array. Only its first photo is
                // attached, followed by the link when one is given.
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                VKAttachments attachments = new VKAttachments(photoModel);
                if (!TextUtils.isEmpty(url)) {
                    attachments.add(new VKApiLink(url));
                }
                makePost(attachments);
            }

            @Override
            public void onError(VKError error) {
                setExecutingRequest(false);
                showError(error);
            }
        });
    }

    private void makePost(VKAttachments attachments) {
        VKRequest post = VKApi.wall().post(VKParameters.from("attachments", attachments, "message", mMessage));
        post.setModelClass(VKWallPostResult.class);
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                setExecutingRequest(false);
                VKWallPostResult result = (VKWallPostResult) response.parsedModel;
                LogHelper.i(TAG, "post was sent " + result.post_id);
                runViewAction(() -> getView().onPostSent());
            }

            @Override
            public void onError(VKError error) {
                setExecutingRequest(false);
                // VK_API_ERROR means the server answered with an error, and its details are in
                // apiError. Every other error is logged as an HTTP failure and shown. API code 5
                // sends the view to authorize again instead of showing a dialog.
                if (error.errorCode == VKError.VK_API_ERROR) {
                    VKError apiError = error.apiError;
                    LogHelper.w(TAG, "api error happened " + apiError.errorCode);
                    if (apiError.errorCode == ERROR_AUTHORIZATION_FAILED) {
                        runViewAction(() -> getView().authorize());
                    } else {
                        showError(apiError);
                    }
                } else {
                    LogHelper.w(TAG, "http error happened", error.httpError);
                    showError(error);
                }
            }
        });
    }

    /**
     * Every error dialog goes through runViewAction rather than calling the view directly.
     */
    final void showError(VKError error) {
        runViewAction(() -> getView().showError(error));
    }
}
