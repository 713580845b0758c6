/*
 * Binds the add-personal-workout screen after the shared views: a count spinner, date and time
 * buttons that also get click handlers, and a trainer view bound without a listener. reset clears
 * the four fields after the shared ones.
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
public class AddPersonalWorkoutActivity$$ViewInjector<T extends AddPersonalWorkoutActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.workout_count, "field 'mWorkoutCountSpinner'");
    target.mWorkoutCountSpinner = finder.castView(view, R.id.workout_count, "field 'mWorkoutCountSpinner'");
    // One lookup serves both the field and the listener, so the button and its click handler
    // always belong to the same view.
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    // DebouncingOnClickListener drops a click that lands before the main thread runs the re-enable
    // it posted after the previous click, so a fast double tap calls onDateClicked once. Here
    // onDateClicked takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.trainer, "field 'mTrainerView'");
    target.mTrainerView = finder.castView(view, R.id.trainer, "field 'mTrainerView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mWorkoutCountSpinner = null;
    target.mDateButton = null;
    target.mTimeButton = null;
    target.mTrainerView = null;
  }
}
