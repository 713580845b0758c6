/*
 * Binds the old login screen's card field, password field and club spinner from the layout into
 * the activity after the base class binding. Each required lookup fails with the given description
 * if a view is missing. reset nulls these three fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class OldLoginActivity$$ViewInjector<T extends OldLoginActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.card, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.card, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.club, "field 'mClubView'");
    target.mClubView = finder.castView(view, R.id.club, "field 'mClubView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mCardView = null;
    target.mPasswordView = null;
    target.mClubView = null;
  }
}
