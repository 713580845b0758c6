/*
 * Base screen for sharing a message with an optional image. The launching code builds extras with
 * getIntentExtras or getIntentExtrasWithUrl, and onCreate fills the message box, capped at
 * getMaxMessageLength, and shows the image if one was given. A text watcher keeps the send menu
 * item enabled only while the trimmed message is non-empty. Subclasses implement sendMessage and
 * call onPostSent when done. onPostSent returns RESULT_OK with a flag from Utils.shouldGivePoints,
 * computed from the message, the subclass hashtag and the franchise site URL in the settings
 * loaded by the presenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public abstract class BaseShareActivity<P extends BaseSharePresenter> extends BaseMvpActivity<P> {
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_IMAGE = "image";
    /**
     * Boolean result extra set by onPostSent.
     */
    public static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    protected Uri mImage;
    /**
     * Null until BaseSharePresenter delivers settings through onSettingsLoaded.
     */
    protected Settings mSettings;

    TextView mMessageView;
    ImageView mImageView;

    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem mSendMenuItem;

    public static Bundle getIntentExtras(String message, Uri uri) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putParcelable(EXTRA_IMAGE, uri);
        return args;
    }

    public static Bundle getIntentExtrasWithUrl(String message, String url) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_URL, url);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_share, NavigationFragment.NavigationItem.NONE, false);

        initBehaviour();

        mMessageView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getMaxMessageLength()) });

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // Longer messages are cut to the first getMaxMessageLength characters; for example, a
        // 200-character text with a limit of 140 keeps characters 0 to 139.
        if (message != null && message.length() > getMaxMessageLength()) {
            message = message.substring(0, getMaxMessageLength());
        }
        mMessageView.setText(message);
        mImage = getIntent().getParcelableExtra(EXTRA_IMAGE);
        if (mImage != null) {
            // NO_STORE keeps the loaded bitmap out of Picasso's memory cache.
            Picasso.with(this).load(mImage).memoryPolicy(MemoryPolicy.NO_STORE).into(mImageView);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        attachToPresenter();
        getPresenter().loadSettings();
    }

    protected String getUrl() {
        final Bundle args = getIntent().getExtras();
        // Null when the extras came from getIntentExtras, which sets no URL.
        return args.getString(EXTRA_URL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_activity_menu, menu);
        mSendMenuItem = menu.findItem(R.id.menu_send);
        updateSendButtonState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_send:
                sendMessage();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initBehaviour() {
        mMessageView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });
        // Has no effect at this point because the menu item does not exist yet;
        // onCreateOptionsMenu repeats the call once it does.
        updateSendButtonState();
    }

    /**
     * Whitespace-only text counts as empty because getMessage trims.
     */
    private void updateSendButtonState() {
        if (mSendMenuItem != null) {
            mSendMenuItem.setEnabled(!getMessage().isEmpty());
        }
    }

    protected abstract int getMaxMessageLength();
    protected abstract void sendMessage();
    protected abstract String getHashTag();

    protected String getMessage() {
        return mMessageView.getText().toString().trim();
    }

    protected void onPostSent() {
        // Without loaded settings, the site URL passed on is null.
        String siteUrl = (mSettings != null)? mSettings.getFranchise().getSiteUrl():null;
        final Intent intent = new Intent().putExtra(RESULT_SHOULD_GIVE_POINTS, Utils.shouldGivePoints(getMessage(), getHashTag(), siteUrl));
        setResult(RESULT_OK, intent);
        finish();
    }

    void onSettingsLoaded(Settings settings) {
        this.mSettings = settings;
    }
}
