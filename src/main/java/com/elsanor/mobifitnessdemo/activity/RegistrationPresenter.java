/*
 * Loads settings for RegistrationActivity and sends its registration request, keeping the
 * executing-request flag set while the request runs.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class RegistrationPresenter extends BlockingPresenter<RegistrationActivity>
{
	public RegistrationPresenter()
	{
	}

	public void loadSettings()
	{
		SettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<Settings>()
		{
			@Override
			public void onNext(final Settings settings)
			{
				runViewAction(() -> getView().onSettingsLoaded(settings));
			}
		});
	}

	public void register(String phone)
	{
		// The flag is set before subscribing and cleared on both success and error, so it does not
		// stay set once the request ends.
		setExecutingRequest(true);
		// Registration goes through resetPassword, using the full phone number with its prefix.
		LoginService.getInstance().resetPassword(phone).subscribe(new PresenterRxObserver<Boolean>()
		{
			@Override
			public void onNext(Boolean item)
			{
				setExecutingRequest(false);
				runViewAction(() -> getView().onRegistrationSuccess());
			}

			@Override
			public void onError(Throwable e)
			{
				// The parent's error handling runs before the flag is cleared.
				super.onError(e);
				setExecutingRequest(false);
			}
		});
	}
}
