/*
 * Looks up the points, title and date views of one history row, casts each to its field's type and
 * stores it on the holder. reset nulls the same three fields. There is no superclass step.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one row of the points history. Every view is required.
 */
public class PointsHistoryActivity$ViewHolder$$ViewInjector<T extends PointsHistoryActivity.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * A missing or mistyped id throws at that step, leaving the fields after it unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
  }

  @Override public void reset(T target) {
    target.points = null;
    target.title = null;
    target.date = null;
  }
}
