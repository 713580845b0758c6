/*
 * Views that show and dismiss a loading dialog when BlockingPresenter tells them to.
 */
package com.elsanor.mobifitnessdemo.mvp;

public interface BlockingView {

    void showLoadingDialog(String message);

    void dismissLoadingDialog();
}
