/*
 * Connects the notification settings screen to the settings and notification services.
 * loadSettings fetches settings and passes them to the activity only if it is still attached.
 * setNotificationType sends the chosen type and reports nothing back to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class NotificationSettingsPresenter extends BaseAppPresenter<NotificationSettingsActivity> {


    public void loadSettings() {
        SettingsService.getInstance().getSettings()
                .subscribe(new SimpleRxSubscriber<Settings>() {
                    @Override
                    public void onNext(Settings settings) {
                        // The activity may have been detached before the asynchronous result
                        // arrives; without this check getView would be used after the screen is
                        // gone.
                        if (isViewAttached()) {
                            getView().onSettingsLoaded(settings);
                        }
                    }
                });
    }


    public void setNotificationType(NotificationType notificationType) {
        NotificationService.getInstance().setNotificationType(notificationType).subscribe(new SimpleRxSubscriber<>());
    }
}
