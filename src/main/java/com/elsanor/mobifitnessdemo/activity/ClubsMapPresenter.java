/*
 * Loads clubs for the map and hands them to the attached activity as a list. With a club id of
 * zero or less it requests all clubs through a cached observable. Otherwise it reads one club from
 * the database and wraps it in a one-element list, so the activity always receives the same shape.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class ClubsMapPresenter extends BaseAppPresenter<ClubsMapActivity> {

	private final long mClubId;

	public ClubsMapPresenter(long clubId) {
		mClubId = clubId;
	}

	public void loadClubs() {
		(mClubId <= 0 ? ClubService.getInstance().getClubs().cache()
				: ClubService.getInstance().getClubFromDb(mClubId).map(new Func1<Club, List<Club>>() {
			@Override
			public List<Club> call(Club club) {
				List<Club> result = new ArrayList<>();
				result.add(club);
				return result;
			}
		}))
				.subscribe(new SimpleRxSubscriber<List<Club>>() {
					@Override
					public void onNext(List<Club> clubs) {
						// Results that arrive after the activity has detached are dropped.
						if (isViewAttached()) {
							getView().onClubsLoaded(clubs);
						}
					}
				});
	}
}
