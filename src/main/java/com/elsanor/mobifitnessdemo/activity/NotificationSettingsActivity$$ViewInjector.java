/*
 * Binds the notification settings screen's widgets from the layout into the activity's fields and
 * routes taps on the time button to onTimeClicked. inject runs the base class binding first, then
 * looks up each view by id and casts it to its field's type. Each lookup carries a description
 * string that ButterKnife uses in its error if the view is missing or has the wrong type. reset
 * clears the same fields after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class NotificationSettingsActivity$$ViewInjector<T extends NotificationSettingsActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.reminderBeforeWorkout, "field 'mReminderBeforeWorkoutSpinner'");
    target.mReminderBeforeWorkoutSpinner = finder.castView(view, R.id.reminderBeforeWorkout, "field 'mReminderBeforeWorkoutSpinner'");
    view = finder.findRequiredView(source, R.id.remindOnSameDay, "field 'mRemindOnSameDayCheckBox'");
    target.mRemindOnSameDayCheckBox = finder.castView(view, R.id.remindOnSameDay, "field 'mRemindOnSameDayCheckBox'");
    view = finder.findRequiredView(source, R.id.sameDayOrYesterday, "field 'mSameDayOrYesterdaySpinner'");
    target.mSameDayOrYesterdaySpinner = finder.castView(view, R.id.sameDayOrYesterday, "field 'mSameDayOrYesterdaySpinner'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    // The click listener goes on the view just found, and DebouncingOnClickListener suppresses
    // rapid repeat taps, so one tap opens one picker.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onTimeClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.notificationTypeSpinner, "field 'notificationTypeSpinner'");
    target.notificationTypeSpinner = finder.castView(view, R.id.notificationTypeSpinner, "field 'notificationTypeSpinner'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Nulling every bound field lets the views be released once the target no longer uses them.
    target.mReminderBeforeWorkoutSpinner = null;
    target.mRemindOnSameDayCheckBox = null;
    target.mSameDayOrYesterdaySpinner = null;
    target.mTimeButton = null;
    target.notificationTypeSpinner = null;
  }
}
