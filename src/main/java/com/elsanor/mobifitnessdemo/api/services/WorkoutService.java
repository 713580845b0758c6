/*
 * Lazily created singleton that reads every stored workout from the ORMLite table.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Workout;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Workouts stored by the schedule loads; database only.
 */
public class WorkoutService {
    private static WorkoutService sInstance;

    public static synchronized WorkoutService getInstance() {
        if (sInstance == null) {
            sInstance = new WorkoutService();
        }
        return sInstance;
    }

    /**
     * defer postpones queryForAll until subscription, so the query runs on the io scheduler and
     * the list arrives on the main thread. Observable.just alone would query at once on the
     * calling thread.
     */
    public Observable<List<Workout>> getWorkoutsFromDb() {
        return Observable.defer(() -> Observable.just(DatabaseHelper.getInstance().getWorkoutDao().queryForAll()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
