/*
 * Same loading path as the calculator presenter, but extending Presenter directly. Each Settings
 * emitted by the database query of SettingsService reaches the fragment's onSettingsLoaded through
 * runViewAction. Only onNext is handled, so errors fall to SimpleRxSubscriber.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

public class AchievementPulsePresenter extends Presenter<AchievementPulseFragment> {

    public void loadSettings() {
        SettingsService.getInstance().getSettingsFromDb().subscribe(new SimpleRxSubscriber<Settings>() {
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
