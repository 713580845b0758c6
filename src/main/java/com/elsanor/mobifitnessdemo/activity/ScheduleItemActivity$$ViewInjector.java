/*
 * Binds the schedule item screen's views to the activity's fields, after the base activity's own
 * bindings. Each required view is looked up by resource id and cast to the type of its field. The
 * floating button also gets a debounced click listener that calls onFabClick. reset runs the base
 * reset and then sets the same seven fields back to null.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleItemActivity$$ViewInjector <T extends com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T>  {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binds the base activity's views first, and reset follows the same order by
    // calling super before nulling the fields below.
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.workoutName, "field 'mWorkoutName'");
    target.mWorkoutName = finder.castView(view, R.id.workoutName, "field 'mWorkoutName'");
    view = finder.findRequiredView(source, R.id.roomName, "field 'mRoomName'");
    target.mRoomName = finder.castView(view, R.id.roomName, "field 'mRoomName'");
    view = finder.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.infoContainer, "field 'mInfoContainer'");
    // One lookup serves both the field and the click handler, so the description names both in the
    // message used when the view is absent.
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onFabClick();
      }
    });
    view = finder.findRequiredView(source, R.id.changeContainer, "field 'mChangeContainer'");
    // The change container is stored as a plain View, so no cast step is needed.
    target.mChangeContainer = view;
    view = finder.findRequiredView(source, R.id.changeHeader, "field 'mChangeHeader'");
    target.mChangeHeader = finder.castView(view, R.id.changeHeader, "field 'mChangeHeader'");
    view = finder.findRequiredView(source, R.id.changeDescription, "field 'mChangeDescription'");
    target.mChangeDescription = finder.castView(view, R.id.changeDescription, "field 'mChangeDescription'");
  }

  @Override public void reset(T target) {
    super.reset(target);
    // These are the same seven fields that inject assigns, so the activity no longer holds the
    // views after a reset.
    target.mWorkoutName = null;
    target.mRoomName = null;
    target.mInfoContainer = null;
    target.mFab = null;
    target.mChangeContainer = null;
    target.mChangeHeader = null;
    target.mChangeDescription = null;
  }
}
