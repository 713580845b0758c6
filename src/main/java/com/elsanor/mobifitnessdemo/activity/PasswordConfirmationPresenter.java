/*
 * Loads clubs and settings together for a password confirmation screen and submits its login.
 * loadData combines both sources into one Pair and hands them to the view in a single call, while
 * login toggles the executing-request state around LoginService.login and reports success on
 * completion.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class PasswordConfirmationPresenter extends BlockingPresenter<PasswordConfirmationActivity> {
    public void loadData() {
        ApiUtils.zipInPair(
                ClubService.getInstance().getClubsDbFirst(),
                SettingsService.getInstance().getSettingsDbFirst()
        ).subscribe(new PresenterRxObserver<Pair<List<Club>, Settings>>() {
            @Override
            public void onNext(final Pair<List<Club>, Settings> data) {
                // Pair.first holds the clubs and second the settings, per the Pair type;
                // onDataLoaded takes them in the reverse order, settings first.
                runViewAction(() -> getView().onDataLoaded(data.second, data.first));
            }
        });
    }

    public void login(String card, String password, long defaultClubId) {
        // Reset in onCompleted and onError alike; onNext is not overridden, so success is reported
        // only when the login stream completes.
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
