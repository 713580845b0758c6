package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

/**
 * Loads the clubs whose schedule can be opened when no default club is set.
 */
public class ClubsSchedulePresenter extends BaseAppPresenter<ClubsScheduleActivity> {

    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(final List<Club> clubs) {
                runViewAction(() -> getView().onClubsLoaded(clubs));
            }
        });
    }
}
