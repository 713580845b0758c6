/*
 * Subscribes to NotificationService's server notifications with the argument true and hands each
 * emitted list to NotificationsActivity.onDataLoaded through runViewAction. Failures are left to
 * PresenterRxObserver.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

/**
 * Loads the user's notifications. Opening the list marks them all read, which clears the unread
 * badge.
 */
public class NotificationsPresenter extends BaseAppPresenter<NotificationsActivity> {

    /**
     * Each call starts a new subscription, so a second load delivers its own list through onNext.
     */
    public void loadData() {
        NotificationService.getInstance().getServerNotifications(true)
                .subscribe(new PresenterRxObserver<List<UserNotificationModel>>() {
                    @Override
                    public void onNext(final List<UserNotificationModel> items) {
                        runViewAction(() -> getView().onDataLoaded(items));
                    }
                });
    }
}
