/*
 * Loads settings through SettingsService.getSettingsDbFirst and hands each emitted Settings to the
 * share screen's onSettingsLoaded inside runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class BaseSharePresenter<T extends BaseShareActivity> extends BlockingPresenter<T> {
    public void loadSettings() {
        SettingsService.getInstance().getSettingsDbFirst().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(Settings settings) {
                // If the stream emits more than once, each value replaces mSettings in the
                // activity.
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }
}
