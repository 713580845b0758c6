/*
 * Registration screen where the user enters a phone number, accepts the loyalty rules and requests
 * registration through RegistrationPresenter. onCreate sets up the masked phone field and the
 * button rules, shows a loading state and asks the presenter for settings. onSettingsLoaded then
 * reveals the form. A successful request shows a wait-for-SMS dialog whose OK button moves on to
 * PasswordConfirmationActivity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class RegistrationActivity extends BaseMvpActivity<RegistrationPresenter> implements AlertDialogFragment.AlertDialogListener
{
	@InjectView(R.id.phone)
	PatternedEditText mPhoneView;
	@InjectView(R.id.acceptRulesCheckbox)
	CheckBox mAcceptRulesCheckbox;
	@InjectView(R.id.rulesLink)
	TextView mRulesLink;
	@InjectView(R.id.registerButton)
	Button mRegisterButton;

	/**
	 * Assigned only in onSettingsLoaded, and read by onRulesLinkClick to find the rules URL.
	 */
	private Settings mSettings;

	private ViewStateSwitcher stateSwitcher;

	@Override
	protected RegistrationPresenter createPresenter()
	{
		return new RegistrationPresenter();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_registration, NavigationFragment.NavigationItem.NONE, false);

		// The OR keeps the existing paint flags and adds underlining, so the text looks like a
		// link.
		mRulesLink.setPaintFlags(mRulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// The mask and the number of always-visible characters both come from the configured
		// country.
		mPhoneView.setPattern(Config.getCountry().getPhonePattern());
		mPhoneView.setAlwaysVisibleCharCount(Config.getCountry().getAlwaysVisibleCharCount());

		initBehaviour();

		stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
		// Hides the form behind a loading view until onSettingsLoaded switches to the main
		// content.
		stateSwitcher.switchToLoading(false);

		getPresenter().loadSettings();
    }

	private void initBehaviour()
	{
		mPhoneView.addRealTextChangedListener(this::updateButtonState);
		mAcceptRulesCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonState());
		// Sets the initial state, disabled until both conditions hold, because the listeners only
		// fire on later changes.
		updateButtonState();
	}

	private void updateButtonState()
	{
		// Register is enabled only when the phone mask is fully filled and the rules box is
		// checked.
		boolean enabled = mPhoneView.isFilled() && mAcceptRulesCheckbox.isChecked();
		mRegisterButton.setEnabled(enabled);
	}

	void onSettingsLoaded(Settings settings)
	{
		mSettings = settings;
		stateSwitcher.switchToMain(true);
		// Without a rules URL there is nothing to accept. The box is ticked, which re-evaluates
		// the button through its listener, and its container is hidden, so the phone field becomes
		// the only condition.
		if(settings.getFranchise().getLoyaltyRulesUrl() == null)
		{
			mAcceptRulesCheckbox.setChecked(true);
			findViewById(R.id.acceptRulesContainer).setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.rulesLink)
	public void onRulesLinkClick()
	{
		startActivity(WebViewActivity.createIntent(this, mSettings.getFranchise().getLoyaltyRulesUrl()));
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.loginButton)
	public void onLoginClick()
	{
		startActivity(new Intent(this, LoginActivity.class));
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.registerButton)
	public void onRegisterClick()
	{
		if(LoginService.getInstance().canSendRegistrationRequest())
		{
			// The country prefix is joined to the entered characters without the mask; for
			// example, prefix +1 and entered 5551234 give +15551234.
			String phone = Config.getCountry().getPhonePrefix() + mPhoneView.getRealText();
			getPresenter().register(phone);
		}
		else
		{
			// When LoginService refuses a new request, the remaining wait is shown instead of
			// sending anything.
			int seconds = LoginService.getInstance().getSecondsTillNextSms();
			// seconds both picks the plural form and fills the format, so 1 and 30 can get
			// different wordings.
			String text = getResources().getQuantityString(R.plurals.seconds_till_next_sms, seconds, seconds);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}

	void onRegistrationSuccess()
	{
		new AlertDialogFragment.AlertDialogBuilder(this).setMessage(R.string.wait_for_sms)
														.setPositiveButtonText(R.string.ok)
														.build().show(getSupportFragmentManager(), null);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Bundle params)
	{
		// finish removes registration from the back stack once the user moves on.
		startActivity(new Intent(this, PasswordConfirmationActivity.class));
		finish();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Bundle params)
	{}

	@SuppressWarnings("unused")
	public void onEventMainThread(UserLoggedInEvent event)
	{
		finish();
	}
}
