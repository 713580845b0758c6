/*
 * Presenter for one schedule item screen, fixed to the item id given at construction. It loads
 * that item and the app settings through the service singletons, saves edits, and adds the item to
 * or removes it from the user's schedule. Every asynchronous result reaches the view only inside
 * runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class ScheduleItemPresenter extends BaseAppPresenter<ScheduleItemActivity> {

    /**
     * Id of the item this presenter serves; it is set once in the constructor and read only by
     * loadItem.
     */
    private long itemId;

    public ScheduleItemPresenter(long itemId) {
        this.itemId = itemId;
    }

    public void loadItem() {
        // Unlike loadSettings, this subscriber overrides onError, so a failed load reaches the
        // view as onItemLoadingError instead of being dropped.
        ScheduleService.getInstance().getItem(itemId).subscribe(new PresenterRxObserver<ScheduleItem>() {
            @Override
            public void onNext(ScheduleItem item) {
                runViewAction(() -> {
                    getView().onItemLoaded(item);
                });
            }

            @Override
            public void onError(Throwable e) {
                runViewAction(() -> {
                    getView().onItemLoadingError(e);
                });
            }
        });
    }

    public void loadSettings() {
        // onError is not overridden here, so a settings failure is left to SimpleRxSubscriber's
        // default handling and the view gets no callback.
        SettingsService.getInstance().getSettings().cache().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(Settings settings) {
                runViewAction(() -> {
                    getView().onSettingsLoaded(settings);
                });
            }
        });
    }

    public void saveItem(ScheduleItem item) {
        // The save is not observed, so the view is never told whether it succeeded.
        ScheduleService.getInstance().saveItem(item);
    }

    public void toggleUserSchedule(ScheduleItem item) {
        Observable<ScheduleItem> updateUserScheduleObservable;
        // The current membership picks the direction: removal needs the subscription id as well as
        // the item id, while adding needs only the item id.
        if (item.isUserItem()) {
            updateUserScheduleObservable = ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId());
        } else {
            updateUserScheduleObservable = ScheduleService.getInstance().addToUserSchedule(item.getId());
        }
        updateUserScheduleObservable.subscribe(new SimpleRxSubscriber<ScheduleItem>() {
            @Override
            public void onNext(ScheduleItem item) {
                runViewAction(() -> {
                    // The message is chosen from the item the service returns, not the one passed
                    // in. For example, a successful add returns an item with isUserItem true,
                    // which shows the "added" toast.
                    int textId = item.isUserItem() ? R.string.workout_added_to_user_schedule_toast : R.string.workout_removed_from_user_schedule_toast;
                    getView().showSnackbar(textId);
                    getView().onUpdatedUserSchedule(item);
                });
            }

            @Override
            public void onError(Throwable e) {
                // The base handling runs first, then the view is told so it can react to the
                // failed toggle.
                super.onError(e);

                runViewAction(() -> {
                    getView().onUserScheduleUpdateFailed();
                });
            }
        });
    }
}
