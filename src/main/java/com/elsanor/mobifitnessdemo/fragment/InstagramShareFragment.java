/*
 * Shares an image and a message to the Instagram app, then checks whether the post really
 * appeared. startSharing stores the text, hashtag and site URL, authorizes with Instagram first
 * when points are enabled, and then either sends the given image or lets the user take one with
 * the camera or pick one from the gallery. launchInstagramIntent records when the share started.
 * When the fragment resumes at least two seconds later, recent post captions are fetched and
 * matched against the hashtag and site URL, and the listener is told of success. The message, tags
 * and post time survive recreation through the saved state bundle, but the image URI does not.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.OptionsDialog;
import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.instagram.InstagramClient;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;

import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class InstagramShareFragment extends Fragment implements OptionsDialog.OptionsDialogListener {
    private static final String TAG = LogHelper.getTag(InstagramShareFragment.class);
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_GALLERY_FILE = 101;
    /**
     * Milliseconds that must pass after the share starts before onResume checks captions; a resume
     * after 1500 ms does nothing and leaves mPostTime set, so a later resume still checks.
     */
    private static final long MIN_TIME_TO_POST = 2000;
    private static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    private InstagramShareListener mListener;
    private Uri mImageUri;
    /**
     * Wall-clock milliseconds at which the share intent was started; 0 means no caption check is
     * pending.
     */
    private long mPostTime;
    private String mMessage;
    private String mHashTag;
    private String mSiteUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mImageUri is not restored here, so after recreation it stays null until startSharing
        // sets it again.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString("mMessage");
            mHashTag = savedInstanceState.getString("mHashTag");
            mSiteUrl = savedInstanceState.getString("mSiteUrl");
            mPostTime = savedInstanceState.getLong("mPostTime");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mMessage", mMessage);
        outState.putString("mHashTag", mHashTag);
        outState.putString("mSiteUrl", mSiteUrl);
        outState.putLong("mPostTime", mPostTime);
    }

    public void setListener(InstagramShareListener listener) {
        mListener = listener;
    }

    public void startSharing(String text, Uri imageUri, String hashTag, String siteUrl) {
        // Without Instagram the user is sent to its store page and nothing is stored, so no later
        // step runs.
        if (!Utils.isAppInstalled(INSTAGRAM_PACKAGE_NAME)) {
            Toast.makeText(getActivity(), R.string.instagram_is_no_installed, Toast.LENGTH_LONG).show();
            String url = "market://details?id=" + INSTAGRAM_PACKAGE_NAME;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        mMessage = text;
        mImageUri = imageUri;
        mHashTag = hashTag;
        mSiteUrl = siteUrl;

        // Authorization is only requested when points are enabled and the client is not yet
        // authorized; otherwise sharing goes straight on.
        if (!InstagramClient.getInstance().isAuthorized() && Config.isPointsEnabled()) {
            InstagramClient.getInstance().setAuthorizationListener(mAuthorizationListener);
            InstagramClient.getInstance().authorize(getActivity());
        } else {
            afterLogin();
        }
    }

    /**
     * Only a successful login continues the share; an error or cancel just logs, so sharing stops
     * there.
     */
    private InstagramClient.AuthorizationListener mAuthorizationListener = new InstagramClient.AuthorizationListener() {
        @Override
        public void onSuccess() {
            LogHelper.i(TAG, "login success");
            afterLogin();
        }

        @Override
        public void onError() {
            LogHelper.i(TAG, "login failure");
        }

        @Override
        public void onCancel() {
            LogHelper.i(TAG, "login onCancel");
        }
    };

    /**
     * A caller-supplied image is sent at once; without one, the user chooses a source first.
     */
    private void afterLogin() {
        if (mImageUri != null) {
            launchInstagramIntent(mImageUri);
        } else {
            showSourceDialog();
        }
    }

    private void showSourceDialog() {
        new OptionsDialog.OptionsDialogBuilder(getActivity())
                .setTargetFragment(this)
                .setItems(Arrays.asList(getResources().getStringArray(R.array.image_source)))
                .build()
                .show(getFragmentManager(), null);
    }

    @Override
    public void onOptionSelected(int which) {
        // Index 0 goes to the camera and any other index to the gallery.
        if (which == 0) {
            pickMediaFromCamera();
        } else {
            pickMediaFromGallery();
        }
    }

    private void pickMediaFromCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes into the temp file, and onActivityResult reads it back with the same
        // call, so both calls must give the same location.
        Uri outputFileUri = FileUtils.getTempImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickMediaFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY_FILE);
    }

    private boolean isMyRequest(int requestCode) {
        return requestCode == REQUEST_CAMERA
                || requestCode == REQUEST_GALLERY_FILE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes and cancelled pickers are ignored.
        if (!isMyRequest(requestCode) || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                Uri tempImageUri = FileUtils.getTempImageUri();
                launchInstagramIntent(tempImageUri);
                break;

            case REQUEST_GALLERY_FILE:
                // A gallery result without a data URI is dropped without any message.
                if (data.getData() != null) {
                    launchInstagramIntent(data.getData());
                }
                break;
        }
    }

    /**
     * The send intent is limited to the Instagram package, and mPostTime is set only if the
     * activity starts, so a failed launch never triggers a caption check.
     */
    private void launchInstagramIntent(Uri imageUri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, mMessage);
        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
        try {
            startActivity(intent);
            mPostTime = System.currentTimeMillis();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.instagram_is_no_installed, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Back from Instagram: look for the shared post among recent captions
        if (Config.isPointsEnabled() && mPostTime != 0 && System.currentTimeMillis() - mPostTime >= MIN_TIME_TO_POST) {
            final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
            dialog.show(getFragmentManager(), PROGRESS_DIALOG_TAG);
            // The post time is passed in seconds, so for example 5432 ms becomes 5.
            InstagramClient.getInstance().getRecentPostCaptions(mPostTime / 1000).subscribe(new Subscriber<List<String>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LogHelper.printStackTrace(e);
                    // The dialog is dismissed here only while the activity is in the foreground;
                    // otherwise onPause has already dismissed it, or the screen has gone.
                    if (getActivity() != null && getAppActivity().isInForeground()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onNext(List<String> captions) {
                    // Captions that arrive after the screen has gone have nowhere to be shown.
                    if (getActivity() == null) {
                        return;
                    }
                    if (getAppActivity().isInForeground()) {
                        dialog.dismiss();
                    }
                    LogHelper.i(TAG, "captions = " + captions);
                    LogHelper.i(TAG, "current tag = " + mHashTag);
                    // Stops at the first matching caption, so success is reported at most once per
                    // check.
                    for (String caption : captions) {
                        if (Utils.shouldGivePoints(caption, mHashTag, mSiteUrl)) {
                            onSharingSuccess();
                            break;
                        }
                    }
                }
            });
            // The post time is cleared as soon as the request is made, whatever its result, so a
            // later resume does not repeat the check.
            mPostTime = 0;
        }
    }

    /**
     * Assumes the host activity is a BaseActivity; any other host would fail this cast.
     */
    private BaseActivity getAppActivity() {
        return (BaseActivity) getActivity();
    }

    private void onSharingSuccess() {
        Snackbar.with(getActivity()).message(R.string.shared_successfully_message).show();
        if (mListener != null) {
            mListener.onInstagramShareSuccess();
        }
    }

    /**
     * Dismissing the progress dialog by its tag here is why the callbacks above only dismiss it
     * while the activity is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public interface InstagramShareListener {
        void onInstagramShareSuccess();
    }
}
