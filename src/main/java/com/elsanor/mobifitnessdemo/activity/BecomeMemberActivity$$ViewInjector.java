/*
 * Binds the become-member form after the shared views: name, phone and club fields, plus date and
 * time buttons whose clicks go to the activity. Each id is required, and each view is cast to its
 * field's type. reset clears the five fields after the shared ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class BecomeMemberActivity$$ViewInjector<T extends BecomeMemberActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.club, "field 'mClubView'");
    target.mClubView = finder.castView(view, R.id.club, "field 'mClubView'");
    // onDateClicked gets the clicked view, while the time button's handler gets nothing.
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    // Clicks are debounced: a second click that arrives before the main thread runs the posted
    // re-enable is dropped, whether it lands on this button or on any other debounced one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mName = null;
    target.mPhone = null;
    target.mClubView = null;
    target.mDateButton = null;
    target.mTimeButton = null;
  }
}
