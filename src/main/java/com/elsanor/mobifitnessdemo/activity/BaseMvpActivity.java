package com.elsanor.mobifitnessdemo.activity;

import android.app.Activity;

import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.MvpView;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;

/**
 * Activity with a presenter. The presenter is created on first use with createPresenter, so the
 * intent is available to it, and is kept across configuration changes. The view is attached while
 * the activity is resumed; attachToPresenter attaches earlier and may be called any number of
 * times.
 */
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpView, BlockingView {

    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    private P mPresenter;
    private ProgressDialogFragment mLoadingDialog;

    protected abstract P createPresenter();

    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (mPresenter == null) {
            mPresenter = (P) getLastCustomNonConfigurationInstance();
            if (mPresenter == null) {
                mPresenter = createPresenter();
            }
        }
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    protected void attachToPresenter() {
        getPresenter().attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachToPresenter();
    }

    @Override
    protected void onPause() {
        getPresenter().detachView();
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mPresenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorUtils.showMessageForError(this, throwable);
    }

    @Override
    public void showLoadingDialog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialogFragment.newInstance(message);
            mLoadingDialog.show(getSupportFragmentManager(), LOADING_DIALOG_TAG);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    public void showSnackbar(int resId) {
        Snackbar.with(this).message(resId).show();
    }
}
