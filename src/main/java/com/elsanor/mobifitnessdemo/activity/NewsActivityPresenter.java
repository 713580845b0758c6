/*
 * Fetches settings for the news list screen and passes each emitted value to the view through
 * runViewAction. Unlike the other presenters it subscribes with SimpleRxSubscriber, and onError is
 * not overridden here, so failures get only that class's default handling.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class NewsActivityPresenter extends BaseAppPresenter<NewsListActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettingsDbFirst().subscribe(new SimpleRxSubscriber<Settings>() {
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
