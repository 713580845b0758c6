/*
 * A feedback form with phone, email, message and an optional image from the camera or gallery. On
 * create it fills the message from the intent, restores the image uri and shows loading while the
 * presenter loads settings. onSettingsLoaded then shows the form and prefills the phone. Send
 * validates the input and appends a device info block that includes a SHA-256 hex of the access
 * token, then passes the form to the presenter. onFormSent closes with RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.BuildConfig;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.dialogs.OptionsDialog;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FeedbackActivity extends BaseMvpActivity<FeedbackPresenter> implements OptionsDialog.OptionsDialogListener {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY_FILE = 2;
	/**
	 * Keeps the chosen image uri across activity recreation.
	 */
	private static final String STATE_IMAGE = "STATE_IMAGE";
	/**
	 * Extra key for the prefilled message that createIntent sets.
	 */
	private static final String PARAM_MESSAGE = "PARAM_MESSAGE";

	@InjectView(R.id.phone) EditText mPhoneView;
	@InjectView(R.id.email) EditText mEmailView;
	@InjectView(R.id.message) EditText mMessageView;
	@InjectView(R.id.image) ImageView mImageView;

	private Uri mImageUri;
	private ViewStateSwitcher mStateSwitcher;

	@Override
	protected FeedbackPresenter createPresenter() {
		return new FeedbackPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_feedback, NavigationFragment.NavigationItem.NONE, false);

		getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

		String message = getIntent().getStringExtra(PARAM_MESSAGE);
		if (!TextUtils.isEmpty(message)) {
			mMessageView.setText(message);
			// Puts the cursor after the prefilled text; for example, a 12-character message places
			// it at 12.
			mMessageView.setSelection(message.length());
		}

		// Restored before initImage, so the preview shows the restored image.
		if (savedInstanceState != null) {
			mImageUri = savedInstanceState.getParcelable(STATE_IMAGE);
		}

		initImage();

		mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
		mStateSwitcher.switchToLoading(false);

		getPresenter().loadSettings();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_IMAGE, mImageUri);
	}

	private void initImage() {
		updateImage();
		// The dialog lists the image_source array; onOptionSelected maps position 0 to the camera
		// and any other position to the gallery.
		mImageView.setOnClickListener(v ->
				new OptionsDialog.OptionsDialogBuilder(getActivity())
						.setItems(Arrays.asList(getResources().getStringArray(R.array.image_source))).build()
						.show(getSupportFragmentManager(), null));
	}

	private void updateImage() {
		if (mImageUri != null) {
			// Picasso loads the image resized to the preview dimension on both sides.
			Picasso.with(this).load(mImageUri).resizeDimen(R.dimen.feedback_preview_image_size, R.dimen.feedback_preview_image_size).into(mImageView);
		} else {
			// With no image, a placeholder icon tinted with the icon color from prefs is shown.
			Drawable drawable = ViewUtils.getTintedDrawable(this, R.drawable.ic_insert_photo_black_48dp, Prefs.getColorSettings().getIconColor());
			mImageView.setImageDrawable(drawable);
		}
	}

	@Override
	public void onOptionSelected(int position) {
		if (position == 0) {
			pickMediaFromCamera();
		} else {
			pickMediaFromGallery();
		}
	}

	private void pickMediaFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the temp uri. The result handler reads FileUtils.getTempImageUri
		// again rather than the intent data, so both calls must yield the same location.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getTempImageUri());
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickMediaFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Limits the picker to openable images.
		intent.setType("image/*");

		startActivityForResult(intent, REQUEST_GALLERY_FILE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_send:
				onSendClick();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CAMERA:
				if (resultCode == RESULT_OK) {
					mImageUri = FileUtils.getTempImageUri();
					updateImage();
				}
				break;
			case REQUEST_GALLERY_FILE:
				// A cancel or a result without a uri keeps the previous image.
				if (resultCode == RESULT_OK && data.getData() != null) {
					mImageUri = data.getData();
					updateImage();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	void onSettingsLoaded(Settings settings) {
		mStateSwitcher.switchToMain(true);
		// The phone is prefilled only when empty, so text the user typed or that was restored is
		// not overwritten.
		if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
			mPhoneView.setText(settings.getPhone());
		}
	}

	private void onSendClick() {
		String message = mMessageView.getText().toString().trim();
		String phone = mPhoneView.getText().toString().trim();
		String email = mEmailView.getText().toString().trim();
		// At least one of phone or email is required, then a message; with everything empty the
		// user sees the contact toast first.
		if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
			Toast.makeText(this, R.string.feedback_fill_phone_or_email, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, R.string.feedback_message_is_required, Toast.LENGTH_LONG).show();
		} else {
			// Debug info follows a blank line after the user's text.
			message = message + "\n\n" + getDebugInfo();
			getPresenter().sendForm(new FeedbackFormJson(message, phone, email));
		}
	}

	private String getDebugInfo() {
		String version = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
		String phoneModel = Build.MANUFACTURER + " " + Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
		// The token is hashed; an empty or missing token passes through as is, and null comes back
		// if SHA-256 is unavailable.
		String user = digestOf(Prefs.getString(R.string.pref_access_token));
		return getString(R.string.feedback_debug_info, version, phoneModel, androidVersion, user);
	}

	private static String digestOf(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		try {
			// Hashes the UTF-8 bytes, giving a 32-byte digest.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each byte becomes two lowercase hex digits, high nibble first, for 64 characters
				// in total. The mask removes sign extension: byte -1 shifts to -1, and the mask
				// gives 15, so it is written "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	void onFormSent() {
		// RESULT_OK lets the caller tell a sent form from a back press.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The message may be null; onCreate ignores an empty one.
	 */
	public static Intent createIntent(Context context, String message) {
		return new Intent(context, FeedbackActivity.class)
				.putExtra(PARAM_MESSAGE, message);
	}
}
