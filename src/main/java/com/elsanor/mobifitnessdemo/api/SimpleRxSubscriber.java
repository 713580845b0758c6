package com.elsanor.mobifitnessdemo.api;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import rx.Subscriber;

/**
 * Default subscriber for fire-and-forget calls: ignores results and only logs errors. Subclasses
 * override what they need.
 */
public class SimpleRxSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogHelper.printStackTrace(e);
    }

    @Override
    public void onNext(T t) {
    }
}
