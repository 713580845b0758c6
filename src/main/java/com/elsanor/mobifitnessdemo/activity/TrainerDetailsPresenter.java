/*
 * Keeps the trainer id passed in. When loadTrainer is called, it subscribes to
 * TrainerService.getTrainer for that id and hands the result to the view's onTrainerLoaded.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

/**
 * Loads one trainer from the local database (trainer lists store them there).
 */
public class TrainerDetailsPresenter extends BaseAppPresenter<TrainerDetailsActivity> {
    /**
     * Set once in the constructor, so every loadTrainer call asks for the same trainer.
     */
    private final long mTrainerId;

    public TrainerDetailsPresenter(long trainerId) {
        mTrainerId = trainerId;
    }

    public void loadTrainer() {
        TrainerService.getInstance().getTrainer(mTrainerId).subscribe(new PresenterRxObserver<Trainer>() {
            @Override
            public void onNext(final Trainer trainer) {
                runViewAction(() -> getView().onTrainerLoaded(trainer));
            }
        });
    }
}
