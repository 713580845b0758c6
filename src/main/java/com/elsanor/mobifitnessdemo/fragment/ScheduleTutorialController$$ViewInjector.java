/*
 * Binds the week view, its container and the filter text from the tutorial layout to a
 * ScheduleTutorialController, and clears them in reset.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleTutorialController$$ViewInjector<T extends ScheduleTutorialController> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All three views are required, so a layout missing an id fails injection; only weekView is
    // cast to its declared WeekView type.
    view = finder.findRequiredView(source, R.id.weekView, "field 'weekView'");
    target.weekView = finder.castView(view, R.id.weekView, "field 'weekView'");
    view = finder.findRequiredView(source, R.id.weekViewContainer, "field 'weekViewContainer'");
    target.weekViewContainer = view;
    view = finder.findRequiredView(source, R.id.filterText, "field 'filterText'");
    target.filterText = view;
  }

  @Override public void reset(T target) {
    target.weekView = null;
    target.weekViewContainer = null;
    target.filterText = null;
  }
}
