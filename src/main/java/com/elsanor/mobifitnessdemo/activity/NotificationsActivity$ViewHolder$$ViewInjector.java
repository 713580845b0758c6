/*
 * Fills a notification row holder from the row view passed as source. Title, date and points are
 * cast to their field types, while the read-more view is stored as a plain View. It has no base
 * injector, and reset nulls the four fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one notification row. Every view is required.
 */
public class NotificationsActivity$ViewHolder$$ViewInjector<T extends NotificationsActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // There is no cast, so any widget type can serve as the read-more button; this injector
    // attaches no listener to it.
    view = finder.findRequiredView(source, R.id.readMoreButton, "field 'readMoreButton'");
    target.readMoreButton = view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
  }

  @Override public void reset(T target) {
    target.title = null;
    target.readMoreButton = null;
    target.date = null;
    target.points = null;
  }
}
