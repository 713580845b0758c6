/*
 * Binds the user schedule screen: the list view, and the add button, which it both stores and
 * wires to onAddPersonalWorkoutClicked. reset nulls both fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the fragment's views from its inflated view. findRequiredView fails when an id is
 * missing from the layout.
 */
public class UserScheduleFragment$$ViewInjector<T extends UserScheduleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_schedule_list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.user_schedule_list_view, "field 'mListView'");
    // One lookup serves both the field and the click method, so the message names both.
    view = finder.findRequiredView(source, R.id.btn_add_personal_workout, "field 'mAddPersonalWorkoutButton' and method 'onAddPersonalWorkoutClicked'");
    target.mAddPersonalWorkoutButton = finder.castView(view, R.id.btn_add_personal_workout, "field 'mAddPersonalWorkoutButton'");
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddPersonalWorkoutClicked();
      }
    });
  }

  /**
   * The click listener stays on the button; only the fragment's references are cleared.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mAddPersonalWorkoutButton = null;
  }
}
