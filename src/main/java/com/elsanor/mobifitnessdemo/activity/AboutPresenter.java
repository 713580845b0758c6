/*
 * Fetches settings from the shared settings service and passes each emitted value to the view's
 * onSettingsLoaded through runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class AboutPresenter extends BaseAppPresenter<AboutActivity> {

    public void loadSettings() {
        // Only onNext is overridden; errors and completion are left to SimpleRxSubscriber.
        SettingsService.getInstance().getSettings().subscribe(new SimpleRxSubscriber<Settings>() {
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
