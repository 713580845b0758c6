/*
 * Binds the restore-password screen's phone field and submit button on top of the base activity
 * fields. It routes the button's debounced clicks to onRegisterClick, and reset clears both fields
 * after the base ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 */
public class RestorePasswordActivity$$ViewInjector<T extends RestorePasswordActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.phoneView, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.phoneView, "field 'mPhoneView'");
    // One lookup serves both the field and the click binding, so a missing id reports both in its
    // message.
    view = finder.findRequiredView(source, R.id.restorePasswordButton, "field 'mRestorePasswordButton' and method 'onRegisterClick'");
    target.mRestorePasswordButton = finder.castView(view, R.id.restorePasswordButton, "field 'mRestorePasswordButton'");
    // The listener goes on the same view that was cast into mRestorePasswordButton, and calls
    // onRegisterClick with no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mPhoneView = null;
    target.mRestorePasswordButton = null;
  }
}
