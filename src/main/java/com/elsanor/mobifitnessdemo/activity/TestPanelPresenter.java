/*
 * Fetches the default club from ClubService and passes each emitted club to the activity's
 * onClubLoaded through runViewAction, never calling the view directly from the subscriber.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class TestPanelPresenter extends BaseAppPresenter<TestPanelActivity> {

    public TestPanelPresenter() {
        super();
    }

    public void loadDefaultClub() {
        ClubService.getInstance().getDefaultClub()
                .subscribe(new PresenterRxObserver<Club>() {

                    @Override
                    public void onNext(Club club) {
                        runViewAction(() -> getView().onClubLoaded(club));
                    }
                });
    }
}
