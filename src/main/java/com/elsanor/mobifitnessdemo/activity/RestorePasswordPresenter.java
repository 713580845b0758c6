package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

/**
 * Requests a password reset SMS. The result goes through RestorePasswordPresenter$1, kept as its
 * own source file, so this class must declare no anonymous class of its own (it would get the
 * same name).
 */
public class RestorePasswordPresenter extends BlockingPresenter<RestorePasswordActivity> {

    @SuppressWarnings("unchecked")
    public void restorePassword(String phone) {
        // The flag is cleared by the observer on both result and error.
        setExecutingRequest(true);
        LoginService.getInstance().resetPassword(phone).subscribe(new RestorePasswordPresenter$1(this));
    }
}
