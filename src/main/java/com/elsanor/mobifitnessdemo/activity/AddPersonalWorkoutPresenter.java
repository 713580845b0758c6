/*
 * Loads trainer names for a club and saves personal workouts, passing results back to the activity
 * through runViewAction. Trainers from the database-first service call are turned into a list of
 * names. A save notifies the view only on completion, since its stream carries no values.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AddPersonalWorkoutPresenter extends BaseAppPresenter<AddPersonalWorkoutActivity> {
    public void loadTrainers(long clubId) {
        // Each emitted trainer list is mapped to its names in the same order before it reaches the
        // view.
        TrainerService.getInstance().getTrainersDbFirst(clubId)
                .map(trainers -> {
                    List<String> trainerNames = new ArrayList<>();
                    for (Trainer trainer : trainers) {
                        trainerNames.add(trainer.getName());
                    }
                    return trainerNames;
                })
                .subscribe(new PresenterRxObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> trainers) {
                        runViewAction(() -> getView().onTrainersLoaded(trainers));
                    }
                });
    }

    public void saveItem(long clubId, String trainer, DateTime date, int repeatCount) {
        ScheduleService.getInstance().addToPersonalSchedule(clubId, trainer, date, repeatCount)
                .subscribe(new PresenterRxObserver<Void>() {
                    @Override
                    public void onCompleted() {
                        runViewAction(() -> getView().onItemSaved());
                    }
                });
    }
}
