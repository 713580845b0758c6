/*
 * Supplies trainers to ScheduleFilterByTrainerFragment from TrainerService's db-first stream. The
 * constructor wraps that stream with RxJava's cache(), so the source is subscribed at most once
 * per presenter and later loadTrainers calls replay the lists already emitted.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.TrainerService;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ScheduleFilterByTrainerPresenter extends Presenter<ScheduleFilterByTrainerFragment> {

    private Observable<List<Trainer>> mTrainersObservable;
    public ScheduleFilterByTrainerPresenter() {
        mTrainersObservable = TrainerService.getInstance().getAllTrainersDbFirst().cache();
    }

    public void loadTrainers() {
        mTrainersObservable.subscribe(new Subscriber<List<Trainer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the view is not told.
                LogHelper.printStackTrace(e);
            }

            @Override
            public void onNext(List<Trainer> trainers) {
                // Each emitted list reaches the fragment only while it is attached.
                if (isViewAttached()) {
                    getView().onTrainersLoaded(trainers);
                }
            }
        });
    }
}
