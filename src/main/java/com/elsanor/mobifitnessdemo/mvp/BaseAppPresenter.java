/*
 * Base presenter that awards points and reports the outcome with snackbars. Each award path
 * subscribes to a PointsService observable only when the user is logged in, and every response
 * runs a view action that shows the new-status snackbar if a new status was reached and then the
 * points snackbar. Achievement awards first show any achievement text. Two paths add side effects
 * before subscribing: regular usage resets a counter, and the weight achievement clears a pending
 * preference flag once the stream completes.
 */
package com.elsanor.mobifitnessdemo.mvp;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;

import rx.Observable;
import rx.Observer;

public class BaseAppPresenter<V extends MvpView> extends Presenter<V> {
    private static final String TAG = LogHelper.getTag(BaseAppPresenter.class);

    public void addPoints(String code) {
        // Awards points with no object attached to the award.
        addPoints(code, null);
    }

    public void addPoints(String code, Long objectId) {
        // When logged out, nothing subscribes and no snackbar appears.
        if (Prefs.isLoggedIn()) {
            PointsService.getInstance().addPoints(code, objectId).subscribe(new SimpleRxSubscriber<AddPointsResponse>() {
                @Override
                public void onNext(final AddPointsResponse response) {
                    runViewAction(() -> {
                        showSnackbarForNewStatusIfNeeded(response);
                        // The status snackbar is queued before the points snackbar.
                        showSnackbarForPoints(response);
                    });
                }
            });
        }
    }

    public void addPointsForRegularUsage() {
        // The counter reset runs only when a response is emitted to a subscriber, so it is skipped
        // when logged out.
        Observable<AddPointsResponse> observable = PointsService.getInstance().addPoints("loyalty", null)
                .doOnNext(addPointsResponse -> RegularAppUsageService.getInstance().resetCounter());
        addPointsForAchievement(observable);
    }

    public void addPointsForWeightAchievementIfNeeded() {
        // The flag stays true until the send completes, so a failed send is tried again on the
        // next call.
        if (Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement)) {
            Observable<AddPointsResponse> observable = PointsService.getInstance().sendWeightAchievement()
                    .doOnCompleted(() -> {
                        LogHelper.d(TAG, "weight achievement sent");
                        Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, false);
                    });
            addPointsForAchievement(observable);
        }
    }

    /**
     * Shared subscriber for achievement awards, which shows the achievement text first, then the
     * status, then the points.
     */
    private void addPointsForAchievement(Observable<AddPointsResponse> observable) {
        if (Prefs.isLoggedIn()) {
            observable.subscribe(new SimpleRxSubscriber<AddPointsResponse>() {
                @Override
                public void onNext(final AddPointsResponse response) {
                    runViewAction(() -> {
                        // Null or empty text means no achievement, so that snackbar is skipped.
                        if (!TextUtils.isEmpty(response.achievementText)) {
                            Snackbar.with(getView().getActivity())
                                    .title(getView().getActivity().getString(R.string.achievement_snackbar_title))
                                    .message(response.achievementText)
                                    .show();
                        }
                        showSnackbarForNewStatusIfNeeded(response);
                        showSnackbarForPoints(response);
                    });
                }
            });
        }
    }

    /**
     * Both helpers use getView(), so call them from runViewAction as the subscribers here do.
     */
    final void showSnackbarForPoints(AddPointsResponse response) {
        Utils.showSnackbarForPoints(getView().getActivity(), response.settings, response.pointsAdded);
    }

    final void showSnackbarForNewStatusIfNeeded(AddPointsResponse response) {
        if (response.reachedNewStatus) {
            Utils.showSnackbarForNewStatus(getView().getActivity(), response.settings);
        }
    }

    /**
     * Observer base for subclasses that override only what they need; completion is ignored, and
     * errors are logged and passed to the view's onError.
     */
    public class PresenterRxObserver<T> implements Observer<T> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(final Throwable e) {
            LogHelper.printStackTrace(e);
            runViewAction(() -> getView().onError(e));
        }

        @Override
        public void onNext(T t) {
        }
    }

}
