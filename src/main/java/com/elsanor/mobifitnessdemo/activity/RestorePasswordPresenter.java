package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

/**
 * Requests a password reset SMS.
 */
public class RestorePasswordPresenter extends BlockingPresenter<RestorePasswordActivity> {

    public void restorePassword(String phone) {
        // The flag is cleared by the observer on both result and error, before the view is touched.
        setExecutingRequest(true);
        LoginService.getInstance().resetPassword(phone).subscribe(new PresenterRxObserver<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
            }

            @Override
            public void onNext(Boolean item) {
                setExecutingRequest(false);
                // The Boolean value is never inspected, so false also shows the success dialog.
                runViewAction(new Runnable() {
                    public void run() {
                        getView().onRestoreSuccess();
                    }
                });
            }
        });
    }
}
