/*
 * Adds three click handlers to a schedule row whose fields are bound by the inherited injector.
 * Each id must be in the row's layout, or inject throws.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * The views are bound by the ScheduleItemViewHolder injector; this adds the row's click handlers.
 */
public class UserScheduleFragment$ViewHolder$$ViewInjector<T extends UserScheduleFragment.ViewHolder> extends ScheduleItemViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds the fields first, so they are set before any click can reach the handlers.
    super.inject(finder, target, source);

    View view;
    // Only listeners are set here; these three views are not stored in fields, so reset is
    // inherited as is.
    view = finder.findRequiredView(source, R.id.content, "method 'onContentClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContentClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "method 'onAddToCalendarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToCalendarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.addToUserScheduleButton, "method 'onAddToUserScheduleClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToUserScheduleClicked();
      }
    });
  }
}
