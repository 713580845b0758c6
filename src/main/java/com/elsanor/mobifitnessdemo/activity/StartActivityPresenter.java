/*
 * Fetches settings and hands each emitted value to StartActivity.onSettingsLoaded through
 * runViewAction. Unlike the splash presenter, it calls getSettings instead of the database-first
 * variant and subscribes with SimpleRxSubscriber.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class StartActivityPresenter extends BaseAppPresenter<StartActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettings()
                .subscribe(new SimpleRxSubscriber<Settings>() {
                    @Override
                    public void onNext(Settings settings) {
                        runViewAction(() -> getView().onSettingsLoaded(settings));
                    }
                });
    }

}
