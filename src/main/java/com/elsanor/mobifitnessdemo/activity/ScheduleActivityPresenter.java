/*
 * Holds the club id given at construction. loadClub reads that club from the local database
 * through ClubService and hands it to the view's onClubLoaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

/**
 * Loads the club whose schedule is shown, for the screen title.
 */
public class ScheduleActivityPresenter extends BaseAppPresenter<ScheduleActivity> {
    /**
     * Set once in the constructor, so every loadClub call asks for the same club.
     */
    private final long mClubId;

    public ScheduleActivityPresenter(long clubId) {
        mClubId = clubId;
    }

    public void loadClub() {
        ClubService.getInstance().getClubFromDb(mClubId).subscribe(new PresenterRxObserver<Club>() {
            @Override
            public void onNext(final Club club) {
                runViewAction(() -> getView().onClubLoaded(club));
            }
        });
    }
}
