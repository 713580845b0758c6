package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

/**
 * Loads the trainers of one club, or of all clubs when the club id is not above 0, and the club
 * itself for the list header.
 */
public class TrainerListPresenter extends BaseAppPresenter<TrainerListFragment> {
    private final long mClubId;

    public TrainerListPresenter(long clubId) {
        mClubId = clubId;
    }

    public void loadData() {
        TrainerService.getInstance().getTrainers(mClubId).subscribe(new PresenterRxObserver<List<Trainer>>() {
            @Override
            public void onNext(final List<Trainer> trainers) {
                runViewAction(() -> getView().onTrainersLoaded(trainers));
            }
        });
        if (mClubId > 0) {
            ClubService.getInstance().getClubFromDb(mClubId).subscribe(new PresenterRxObserver<Club>() {
                @Override
                public void onNext(final Club club) {
                    runViewAction(() -> getView().onClubLoaded(club));
                }
            });
        }
    }
}
