/*
 * Binds RegistrationActivity's views from the layout into its fields and wires three buttons to
 * its click handlers, then clears those fields again on reset. inject first lets the base class
 * bind its own views. It then looks up each view by id, casts it into the matching field and
 * attaches a debouncing listener wherever a handler exists.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class RegistrationActivity$$ViewInjector<T extends RegistrationActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout, so
    // every view bound here must exist there.
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'");
    target.mAcceptRulesCheckbox = finder.castView(view, R.id.acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'");
    view = finder.findRequiredView(source, R.id.rulesLink, "field 'mRulesLink' and method 'onRulesLinkClick'");
    target.mRulesLink = finder.castView(view, R.id.rulesLink, "field 'mRulesLink'");
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap triggers the
    // handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRulesLinkClick();
        }
      });
    view = finder.findRequiredView(source, R.id.registerButton, "field 'mRegisterButton' and method 'onRegisterClick'");
    target.mRegisterButton = finder.castView(view, R.id.registerButton, "field 'mRegisterButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRegisterClick();
        }
      });
    // The login button has a handler but no field, so only a listener is attached and reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.loginButton, "method 'onLoginClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLoginClick();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only the fields are set back to null; the click listeners attached in inject stay on their
    // views.
    target.mPhoneView = null;
    target.mAcceptRulesCheckbox = null;
    target.mRulesLink = null;
    target.mRegisterButton = null;
  }
}
