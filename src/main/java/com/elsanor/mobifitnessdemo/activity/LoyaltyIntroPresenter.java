/*
 * Fetches settings for the loyalty intro screen and forwards them to the view through
 * runViewAction. It extends BaseAppPresenter rather than BlockingPresenter, so no request flag is
 * raised. Errors fall to PresenterRxObserver's default onError.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class LoyaltyIntroPresenter extends BaseAppPresenter<LoyaltyIntroActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<Settings>() {
            @Override
            public void onNext(final Settings settings) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onSettingsLoaded(settings);
                    }
                });
            }
        });

    }
}
