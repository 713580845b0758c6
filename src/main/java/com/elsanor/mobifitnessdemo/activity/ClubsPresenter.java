package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

/**
 * Loads the club list and, in select mode, makes the picked club the user's default.
 */
public class ClubsPresenter extends BlockingPresenter<ClubsActivity> {

    public void loadClubs() {
        ClubService.getInstance().getClubs().subscribe(new PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(final List<Club> clubs) {
                runViewAction(() -> getView().onClubsLoaded(clubs));
            }
        });
    }

    /**
     * The screen stays blocked until the server answers; DefaultClubSetObserver then opens the
     * next screen.
     */
    public void setDefaultClub(long clubId) {
        setExecutingRequest(true);
        ClubService.getInstance().setDefaultClub(clubId).subscribe(new DefaultClubSetObserver(this));
    }
}
