/*
 * Binds the views of a schedule list row to the fields of a ScheduleItemViewHolder, and clears
 * them again, through ButterKnife's Injector contract. inject looks up each view by its resource
 * id in the source through the finder, casting it where the field's type is more specific than
 * View. reset nulls the same twelve fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleItemViewHolder$$ViewInjector<T extends ScheduleItemViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The description string passed with each lookup is what the finder puts in its error when the
   * view is absent or has the wrong type. Every lookup here is required, so a layout lacking any
   * of these ids fails the injection rather than leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // content and colorLine are declared as plain View, so they are assigned without castView.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.commercialIcon, "field 'commercialIcon'");
    target.commercialIcon = finder.castView(view, R.id.commercialIcon, "field 'commercialIcon'");
    view = finder.findRequiredView(source, R.id.preEntryIcon, "field 'preEntryIcon'");
    target.preEntryIcon = finder.castView(view, R.id.preEntryIcon, "field 'preEntryIcon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.room, "field 'room'");
    target.room = finder.castView(view, R.id.room, "field 'room'");
    view = finder.findRequiredView(source, R.id.trainer, "field 'trainer'");
    target.trainer = finder.castView(view, R.id.trainer, "field 'trainer'");
    view = finder.findRequiredView(source, R.id.newWorkout, "field 'newWorkout'");
    target.newWorkout = finder.castView(view, R.id.newWorkout, "field 'newWorkout'");
    view = finder.findRequiredView(source, R.id.change, "field 'change'");
    target.change = finder.castView(view, R.id.change, "field 'change'");
    view = finder.findRequiredView(source, R.id.addToUserScheduleButton, "field 'addToUserScheduleButton'");
    target.addToUserScheduleButton = finder.castView(view, R.id.addToUserScheduleButton, "field 'addToUserScheduleButton'");
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "field 'addToCalendarButton'");
    target.addToCalendarButton = finder.castView(view, R.id.addToCalendarButton, "field 'addToCalendarButton'");
    view = finder.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
    target.colorLine = view;
  }

  /**
   * Nulls every field that inject sets, so the holder stops referencing the row's views. A field
   * added to inject must also be cleared here.
   */
  @Override public void reset(T target) {
    target.content = null;
    target.time = null;
    target.commercialIcon = null;
    target.preEntryIcon = null;
    target.title = null;
    target.room = null;
    target.trainer = null;
    target.newWorkout = null;
    target.change = null;
    target.addToUserScheduleButton = null;
    target.addToCalendarButton = null;
    target.colorLine = null;
  }
}
