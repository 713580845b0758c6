/*
 * Drives a login screen: reads settings from the database, loads the club list once and shares it,
 * and submits a card/password login. Results reach the view through onSettingsLoaded,
 * onClubsLoaded and onLoginSuccess, and login marks a request as executing until it completes or
 * fails.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

import rx.Observable;

public class OldLoginPresenter extends BlockingPresenter<OldLoginActivity> {
    /**
     * cache() makes the first loadClubs start the request, and later calls replay the same list
     * instead of loading it again.
     */
    private Observable<List<Club>> mClubsObservable = ClubService.getInstance().getClubs().cache();

    public void loadSettings() {
        SettingsService.getInstance().getSettingsFromDb().subscribe(new PresenterRxObserver<Settings>() {
            @Override
            public void onNext(final Settings settings) {
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }

    public void loadClubs() {
        mClubsObservable.subscribe(new PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                // Clubs arriving with no view attached are skipped for this subscriber; a later
                // loadClubs receives them again from the cache.
                if (isViewAttached()) {
                    getView().onClubsLoaded(clubs);
                }
            }
        });
    }

    public void login(String card, String password, long defaultClubId) {
        // Set before subscribing and cleared in both onCompleted and onError, so the blocking
        // state ends whichever way the call finishes.
        setExecutingRequest(true);
        LoginService.getInstance().login(card, password, defaultClubId).subscribe(new PresenterRxObserver<Object>() {
            @Override
            public void onCompleted() {
                setExecutingRequest(false);
                runViewAction(() -> getView().onLoginSuccess());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }
        });
    }
}
