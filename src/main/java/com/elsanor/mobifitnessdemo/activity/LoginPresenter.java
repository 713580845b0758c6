/*
 * Prepares the login screen and performs login. loadData zips the club list and the settings into
 * one Pair and hands both to the view together. login raises the blocking request flag, calls the
 * login service and clears the flag whether the call completes or fails. On completion it reports
 * success to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class LoginPresenter extends BlockingPresenter<LoginActivity> {

    public void loadData() {
        // The zip waits for one item from each stream before emitting, so the view never sees
        // clubs without settings.
        ApiUtils.zipInPair(ClubService.getInstance().getClubsDbFirst(),
                SettingsService.getInstance().getSettingsDbFirst())
                .subscribe(new PresenterRxObserver<Pair<List<Club>, Settings>>() {
                    @Override
                    public void onNext(final Pair<List<Club>, Settings> data) {
                        runViewAction(new Runnable() {
                            @Override
                            public void run() {
                                // The Pair holds clubs in first and settings in second, while
                                // onDataLoaded takes settings before clubs, hence the swapped
                                // order.
                                getView().onDataLoaded(data.second, data.first);
                            }
                        });
                    }
                });
    }

    public void login(String card, String password, long defaultClubId) {
        setExecutingRequest(true);
        LoginService.getInstance().login(card, password, defaultClubId)
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // The flag is cleared before the view is told of success, so the screen is
                        // unblocked when it reacts.
                        setExecutingRequest(false);
                        runViewAction(new Runnable() {
                            @Override
                            public void run() {
                                getView().onLoginSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs before the flag is reset. No success callback is
                        // sent on error.
                        super.onError(e);
                        setExecutingRequest(false);
                    }
                });
    }
}
