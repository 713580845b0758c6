/*
 * Tracks whether a request is running and mirrors that as a loading dialog on the view, even
 * across view detach and reattach. Attaching while a request runs shows the dialog again with the
 * saved message, and detaching dismisses it without clearing the flag.
 */
package com.elsanor.mobifitnessdemo.mvp;

public class BlockingPresenter<V extends BlockingView & MvpView> extends BaseAppPresenter<V> {

    protected boolean mIsExecutingRequest;
    private String mLoadingMessage;

    public void setExecutingRequest(boolean value) {
        setExecutingRequest(value, null);
    }

    protected void setExecutingRequest(boolean value, String loadingMessage) {
        mIsExecutingRequest = value;
        // The message is stored so onViewAttached can reuse it, and a call with false resets it
        // along with the flag.
        mLoadingMessage = loadingMessage;
        if (isViewAttached()) {
            if (mIsExecutingRequest) {
                getView().showLoadingDialog(mLoadingMessage);
            } else {
                getView().dismissLoadingDialog();
            }
        }
    }

    @Override
    protected void onViewAttached() {
        if (mIsExecutingRequest) {
            getView().showLoadingDialog(mLoadingMessage);
        }
    }

    @Override
    protected void onBeforeViewDetached() {
        if (mIsExecutingRequest) {
            getView().dismissLoadingDialog();
        }
    }
}
