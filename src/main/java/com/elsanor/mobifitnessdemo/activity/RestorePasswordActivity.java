/*
 * Lets the user request a password restore by phone number. The phone field is masked with the
 * configured country's pattern. The restore button is enabled only while that field is filled. A
 * click either hands the country prefix plus the typed number to the presenter, or, when
 * LoginService does not yet allow another SMS, shows a toast with the seconds left. When
 * onRestoreSuccess runs it shows a dialog, and that dialog's positive button closes the activity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import butterknife.InjectView;
import butterknife.OnClick;

public class RestorePasswordActivity extends BaseMvpActivity<RestorePasswordPresenter> implements AlertDialogFragment.AlertDialogListener {

    @InjectView(R.id.phoneView) PatternedEditText mPhoneView;
    @InjectView(R.id.restorePasswordButton) Button mRestorePasswordButton;

    @Override
    protected RestorePasswordPresenter createPresenter() {
        return new RestorePasswordPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_restore_password, NavigationFragment.NavigationItem.NONE, false);
        // Pattern, visible-character count and, in onRegisterClick, the phone prefix all come from
        // Config.getCountry(), so the mask and the prefix describe the same country.
        mPhoneView.setPattern(Config.getCountry().getPhonePattern());
        mPhoneView.setAlwaysVisibleCharCount(Config.getCountry().getAlwaysVisibleCharCount());
        initBehaviour();
    }

    private void initBehaviour() {
        mPhoneView.addRealTextChangedListener(new PatternedEditText.RealTextChangedListener() {
            @Override
            public void onTextChanged() {
                updateButtonState();
            }
        });
        // Called once directly so the button starts in the right state before any text change has
        // fired the listener.
        updateButtonState();
    }

    private void updateButtonState() {
        mRestorePasswordButton.setEnabled(mPhoneView.isFilled());
    }

    @OnClick(R.id.restorePasswordButton)
    public void onRegisterClick() {
        if(LoginService.getInstance().canSendRegistrationRequest()) {
            // The number sent is the country prefix followed by the field's real text, not its
            // patterned display text.
            String phone = Config.getCountry().getPhonePrefix() + mPhoneView.getRealText();
            getPresenter().restorePassword(phone);
        } else {
            int seconds = LoginService.getInstance().getSecondsTillNextSms();
            // seconds both picks the plural form and fills the format argument, so 1 and 5 each
            // get their matching quantity string with that number inserted.
            String text = getResources().getQuantityString(R.plurals.seconds_till_next_sms, seconds, seconds);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The success dialog is the only one shown here, so any positive click closes the activity
     * whatever the requestCode.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        finish();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) { }

    void onRestoreSuccess() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setMessage(R.string.wait_for_sms)
                .setPositiveButtonText(R.string.ok)
                .build()
                .show(getSupportFragmentManager(), null);
    }

}
