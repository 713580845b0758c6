/*
 * Binds one personal workout row: three text fields, two buttons with click handlers, and the
 * content container. The handlers call into the holder, so a click reaches it only while inject's
 * listeners are set. reset nulls all six fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one personal workout row. Every view is required. The remove button calls
 * onAddToUserScheduleClicked, which removes the personal workout.
 */
public class UserScheduleFragment$PersonalScheduleItemViewHolder$$ViewInjector<T extends UserScheduleFragment.PersonalScheduleItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_personal_schedule_time, "field 'time'");
    target.time = finder.castView(view, R.id.item_personal_schedule_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.item_personal_schedule_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_personal_schedule_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_personal_schedule_trainer, "field 'trainer'");
    target.trainer = finder.castView(view, R.id.item_personal_schedule_trainer, "field 'trainer'");
    // The add-to-calendar button is both stored and wired to onAddToCalendarClicked.
    view = finder.findRequiredView(source, R.id.item_personal_schedule_add_to_calendar, "field 'addToCalendarButton' and method 'onAddToCalendarClicked'");
    target.addToCalendarButton = finder.castView(view, R.id.item_personal_schedule_add_to_calendar, "field 'addToCalendarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToCalendarClicked();
      }
    });
    // The remove button shares its handler name with the add-to-schedule button of the other row
    // type.
    view = finder.findRequiredView(source, R.id.item_personal_schedule_remove, "field 'removeButton' and method 'onAddToUserScheduleClicked'");
    target.removeButton = finder.castView(view, R.id.item_personal_schedule_remove, "field 'removeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToUserScheduleClicked();
      }
    });
    // Stored as a plain View without castView, so any view type with this id fits.
    view = finder.findRequiredView(source, R.id.item_personal_schedule_content, "field 'content'");
    target.content = view;
  }

  /**
   * The listeners set in inject stay on their views after reset.
   */
  @Override public void reset(T target) {
    target.time = null;
    target.title = null;
    target.trainer = null;
    target.addToCalendarButton = null;
    target.removeButton = null;
    target.content = null;
  }
}
