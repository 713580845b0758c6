/*
 * Fills a club row holder from the row view passed as source: title, address and logo, each
 * required and cast to its field's type. It implements Injector directly, with no shared activity
 * views, and reset nulls only the three fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one club row; both club row layouts carry all three ids.
 */
public class ClubsActivity$ViewHolder$$ViewInjector<T extends ClubsActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    // logo is the one field that the schedule row holder does not have.
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.address = null;
    target.logo = null;
  }
}
