/*
 * Loads the workout list from the database for the workout filter screen and hands it to the
 * attached fragment's onItemsLoaded.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.WorkoutService;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ScheduleFilterByWorkoutPresenter extends Presenter<ScheduleFilterByWorkoutFragment> {

    private Observable<List<Workout>> mWorkoutsObservable;

    public ScheduleFilterByWorkoutPresenter() {
        // Because of cache(), the source is subscribed once and later loadWorkouts calls get the
        // same list replayed.
        mWorkoutsObservable = WorkoutService.getInstance().getWorkoutsFromDb().cache();
    }

    public void loadWorkouts() {
        mWorkoutsObservable.subscribe(new Subscriber<List<Workout>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged; the fragment is never told.
                LogHelper.printStackTrace(throwable);
            }

            @Override
            public void onNext(List<Workout> items) {
                // A list that arrives while no view is attached is dropped.
                if (isViewAttached())
                    getView().onItemsLoaded(items);
            }
        });
    }
}
