package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

/**
 * Observer for the restore request. It clears the executing flag on both error and result before
 * touching the view.
 */
class RestorePasswordPresenter$1 extends BaseAppPresenter.PresenterRxObserver {
    final RestorePasswordPresenter presenter;

    RestorePasswordPresenter$1(RestorePasswordPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        this.presenter.setExecutingRequest(false);
    }

    @Override
    public void onNext(Object item) {
        // Bridges to the Boolean overload. Any other item type throws ClassCastException here.
        onNext((Boolean) item);
    }

    public void onNext(Boolean item) {
        this.presenter.setExecutingRequest(false);
        // The Boolean value is never inspected, so false also shows the success dialog.
        this.presenter.runViewAction(new Runnable() {
            public void run() {
                ((RestorePasswordActivity) RestorePasswordPresenter$1.this.presenter.getView()).onRestoreSuccess();
            }
        });
    }
}
