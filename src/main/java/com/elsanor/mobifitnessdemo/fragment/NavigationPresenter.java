/*
 * Loads settings for NavigationFragment. loadData subscribes to SettingsService's settings stream
 * and hands each emitted Settings to the view through runViewAction, whose action calls
 * onSettingsLoaded.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

public class NavigationPresenter extends Presenter<NavigationFragment> {

    public void loadData() {
        SettingsService.getInstance().getSettings().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(final Settings settings) {
                // Every emitted value, not only the first, is passed on this way.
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
