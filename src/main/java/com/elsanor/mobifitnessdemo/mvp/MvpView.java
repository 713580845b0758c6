/*
 * What presenters need from a view: its hosting activity for snackbars, and a place to send
 * errors.
 */
package com.elsanor.mobifitnessdemo.mvp;

import android.app.Activity;

public interface MvpView {

    Activity getActivity();

    void onError(Throwable throwable);
}
