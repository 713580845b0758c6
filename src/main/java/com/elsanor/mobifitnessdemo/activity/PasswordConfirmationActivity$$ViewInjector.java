/*
 * Binds PasswordConfirmationActivity's views with ButterKnife: inject runs the base activity
 * bindings first, then finds each required view by id, casts it into its target field and hooks
 * the confirm button to onConfirmClick; reset undoes the bindings by nulling those fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class PasswordConfirmationActivity$$ViewInjector<T extends PasswordConfirmationActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T>  {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent from the inflated layout, and the description
    // string names the field in that error; castView reports a type mismatch the same way.
    view = finder.findRequiredView(source, R.id.card, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.card, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.cardText, "field 'mCardTextView'");
    target.mCardTextView = finder.castView(view, R.id.cardText, "field 'mCardTextView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.clubSpinner, "field 'mClubView'");
    target.mClubView = finder.castView(view, R.id.clubSpinner, "field 'mClubView'");
    view = finder.findRequiredView(source, R.id.confirmButton, "field 'mConfirmButton' and method 'onConfirmClick'");
    target.mConfirmButton = finder.castView(view, R.id.confirmButton, "field 'mConfirmButton'");
    // The listener goes on the same view stored in mConfirmButton; debouncing drops a click that
    // follows another too closely, so a rapid double tap does not run onConfirmClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void reset(T target) {
    super.reset(target);

    // Releases the view references set in inject so the activity holds none after unbinding.
    target.mCardView = null;
    target.mCardTextView = null;
    target.mPasswordView = null;
    target.mClubView = null;
    target.mConfirmButton = null;
  }
}
