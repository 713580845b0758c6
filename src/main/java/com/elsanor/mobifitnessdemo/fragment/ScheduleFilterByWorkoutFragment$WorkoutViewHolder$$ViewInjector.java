/*
 * Wires one workout filter row. inject stores the colour line and the check view, and reset sets
 * both back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one workout row of the filter. Both views are required.
 */
public class ScheduleFilterByWorkoutFragment$WorkoutViewHolder$$ViewInjector<T extends ScheduleFilterByWorkoutFragment.WorkoutViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
    // Stored without castView, because the field takes a plain View, so any view type is accepted
    // for this id.
    target.colorLine = view;
    view = finder.findRequiredView(source, R.id.check, "field 'checkView'");
    target.checkView = finder.castView(view, R.id.check, "field 'checkView'");
  }

  @Override public void reset(T target) {
    target.colorLine = null;
    target.checkView = null;
  }
}
