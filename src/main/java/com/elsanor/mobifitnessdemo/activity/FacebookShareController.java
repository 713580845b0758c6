/*
 * Shows the Facebook share dialog for a link and reports a counted share with a snackbar and an
 * optional listener. The owning activity must forward onActivityResult, so the callback manager
 * can route the dialog's result to mShareCallback. That callback is registered on each dialog
 * shown. A success without a post id counts only when the Facebook app package is installed.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

public class FacebookShareController {
	private static final String TAG = LogHelper.getTag(FacebookShareController.class);

	private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

	private CallbackManager mCallbackManager;
	private final Activity mActivity;
	private FacebookShareListener mListener;

	public FacebookShareController(Activity activity, FacebookShareListener listener) {
		mActivity = activity;
		mListener = listener;
		mCallbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Must be called from the host activity's onActivityResult, or the share callback never fires.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void showShareDialog(String url, String description, String title, Uri image) {
		ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder()
				.setContentTitle(title)
				.setContentDescription(description)
				.setImageUrl(image);
		// A null url leaves the content url unset, so only the title, description and image are
		// shared.
		if (url != null) {
			linkContent.setContentUrl(Uri.parse(url));
		}
		ShareDialog shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(mCallbackManager, mShareCallback);
		shareDialog.show(linkContent.build());
	}

	/**
	 * Initialized with the object, so it can use mActivity and mListener once the constructor has
	 * set them.
	 */
	private FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			// Installed app: counted. App missing with a post id: counted. App missing and no post
			// id: only logged.
			boolean reallySuccess = true;
			boolean isFacebookAppInstalled = Utils.isAppInstalled(FACEBOOK_PACKAGE_NAME);
			if (!isFacebookAppInstalled && result.getPostId() == null) {
				//without the Facebook app, a result without a post id is not treated as shared
				reallySuccess = false;
			}
			if (!reallySuccess) {
				LogHelper.d(TAG, "false onSuccess");
			} else {
				Snackbar.with(mActivity).message(R.string.shared_successfully_message).show();
				if (mListener != null) {
					mListener.onFacebookShareSuccess();
				}
			}
		}

		@Override
		public void onCancel() {
			// A cancel or an error is only logged; the user sees nothing and the listener is not
			// called.
			LogHelper.d(TAG, "onCancel");
		}

		@Override
		public void onError(FacebookException error) {
			LogHelper.d(TAG, String.format("onError: %s", error.toString()));
		}
	};

	/**
	 * The listener may be null; it is called only for a counted success.
	 */
	public interface FacebookShareListener {
		void onFacebookShareSuccess();
	}

}
