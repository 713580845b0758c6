/*
 * Finds a trainer row's photo, name and desc views in the given source and stores them in the
 * holder; reset clears the same fields so the holder drops its views.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one trainer row. Every view is required.
 */
public class TrainerListFragment$ViewHolder$$ViewInjector<T extends TrainerListFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The quoted text names the field in the error raised when its id is missing, so a layout change
   * points straight at the holder field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
    target.photo = finder.castView(view, R.id.photo, "field 'photo'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
  }

  /**
   * Nulls exactly the three fields inject set.
   */
  @Override public void reset(T target) {
    target.photo = null;
    target.name = null;
    target.desc = null;
  }
}
