/*
 * Gives fragments the presenter, error, loading-dialog and snackbar handling that BaseMvpActivity
 * gives activities, but without retention. getPresenter has no retained-instance lookup, so a
 * recreated fragment gets a fresh presenter from createPresenter. Injection and reset follow the
 * life of the fragment's view, not the fragment's own.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.MvpView;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;

/**
 * Fragment with a presenter, created on first use with createPresenter. The view is attached
 * while the fragment is resumed; attachToPresenter attaches earlier and may be called any number
 * of times. Views are injected once the fragment's view is created.
 */
public abstract class BaseMvpFragment<P extends Presenter> extends Fragment implements MvpView, BlockingView {

    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    private P mPresenter;
    /**
     * This field is non-null only while a dialog shown by this fragment is up; it keeps
     * showLoadingDialog from stacking a second dialog.
     */
    private ProgressDialogFragment mLoadingDialog;

    protected abstract P createPresenter();

    public P getPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    protected void attachToPresenter() {
        getPresenter().attachView(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        attachToPresenter();
    }

    @Override
    public void onPause() {
        // Detaches before super.onPause, mirroring onResume, where attaching comes after
        // super.onResume.
        getPresenter().detachView();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Injected fields are null from here on, so no code running after onDestroyView may touch
        // them.
        ButterKnife.reset(this);
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorUtils.showMessageForError(getActivity(), throwable);
    }

    @Override
    public void showLoadingDialog(String message) {
        // A second call while a dialog is up is ignored, including its message.
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialogFragment.newInstance(message);
            // Uses the manager that holds this fragment, not the child manager.
            mLoadingDialog.show(getFragmentManager(), LOADING_DIALOG_TAG);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Cleared so that the next showLoadingDialog creates a new dialog.
            mLoadingDialog = null;
        }
    }

    public void showSnackbar(int resId) {
        Snackbar.with(getActivity()).message(resId).show();
    }
}
