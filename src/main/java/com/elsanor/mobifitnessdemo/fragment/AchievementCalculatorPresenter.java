/*
 * Presenter for the weight and BMI fragment: it subscribes to the database settings query of
 * SettingsService and passes each Settings emitted to the fragment's onSettingsLoaded through
 * runViewAction. Only onNext is overridden, so errors and completion fall to SimpleRxSubscriber.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class AchievementCalculatorPresenter extends BaseAppPresenter<AchievementCalculatorFragment> {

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
