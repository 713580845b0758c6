/*
 * Loads the profile screen's clubs and settings, saves edited profile fields and changes the
 * default club, handing each result to the attached ProfileActivity. loadData fetches both sources
 * together and delivers them in a single callback. saveData either reports the updated settings to
 * the view or, when a logout is requested, logs out and then reruns loadData to refresh the
 * screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class ProfilePresenter extends BaseAppPresenter<ProfileActivity>
{
	public void loadData()
    {
		ClubService clubService = ClubService.getInstance();
		SettingsService settingsService = SettingsService.getInstance();
		// Both requests are combined into one Pair, with clubs as first and settings as second, so
		// the view is called once with both.
		ApiUtils.zipInPair(clubService.getClubs(), settingsService.getSettings()).subscribe(new PresenterRxObserver<Pair<List<Club>, Settings>>()
		{
			@Override
			public void onNext(Pair<List<Club>, Settings> result)
			{
				// The request can finish after the activity has gone, so the view is only touched
				// while it is still attached.
				if(isViewAttached())
				{
					// onDataLoaded takes settings before clubs, which is the reverse of the pair's
					// order.
					getView().onDataLoaded(result.second, result.first);
				}
			}
		});
	}

	public void saveData(final boolean shouldLogout, String card, String card2, String userName, String phone, String consultantName)
    {
		SettingsService settingsService = SettingsService.getInstance();
		settingsService.setProfileData(card, card2, userName, phone, consultantName).subscribe(new SimpleRxSubscriber<Settings>()
		{
			@Override
			public void onNext(final Settings settings)
			{
				if(shouldLogout)
				{
					// The reload is triggered in onCompleted rather than onNext, so it runs only
					// after the logout stream has finished.
					LoginService.getInstance().logout().subscribe(new PresenterRxObserver<Boolean>()
					{
						@Override
						public void onCompleted()
						{
							loadData();
						}
					});
				}
				else
				{
					runViewAction(() -> getView().onSettingsUpdated(settings));
				}
			}
		});
	}

	public void changeDefaultClub(long newDefaultClubId)
	{
		// A successful change gets no view callback here; only a failure is reported.
		ClubService.getInstance().setDefaultClub(newDefaultClubId).subscribe(new PresenterRxObserver<Boolean>()
		{
			@Override
			public void onError(Throwable throwable)
			{
				// The parent's error handling runs first, then the view is told the change failed.
				super.onError(throwable);
				runViewAction(() -> getView().onDefaultClubChangeFailed());
			}
		});
	}
	
	public void showRateDialog()
	{
		runViewAction(() -> RateDialog.showDialog(getView()));
	}
}
