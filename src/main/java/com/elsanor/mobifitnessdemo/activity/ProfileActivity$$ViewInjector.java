/*
 * Binds the profile screen's six form widgets and its logout button after the base activity's
 * views, failing on the first id missing from the layout. reset nulls the same seven fields after
 * the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ProfileActivity$$ViewInjector<T extends ProfileActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // mCard2 and mConsultantName are required here even though ProfileActivity may hide them
    // through Config, so the layout must keep both ids.
    view = finder.findRequiredView(source, R.id.card, "field 'mCard'");
    target.mCard = finder.castView(view, R.id.card, "field 'mCard'");
    view = finder.findRequiredView(source, R.id.card2, "field 'mCard2'");
    target.mCard2 = finder.castView(view, R.id.card2, "field 'mCard2'");
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.consultantName, "field 'mConsultantName'");
    target.mConsultantName = finder.castView(view, R.id.consultantName, "field 'mConsultantName'");
    view = finder.findRequiredView(source, R.id.clubSpinner, "field 'mClubSpinner'");
    target.mClubSpinner = finder.castView(view, R.id.clubSpinner, "field 'mClubSpinner'");
    view = finder.findRequiredView(source, R.id.logoutButton, "field 'mLogoutButton'");
    // mLogoutButton is declared as View, so the found view is stored as is without castView.
    target.mLogoutButton = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mCard = null;
    target.mCard2 = null;
    target.mUserName = null;
    target.mPhone = null;
    target.mConsultantName = null;
    target.mClubSpinner = null;
    target.mLogoutButton = null;
  }
}
