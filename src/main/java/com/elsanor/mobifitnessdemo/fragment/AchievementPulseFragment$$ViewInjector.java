/*
 * Wires AchievementPulseFragment to its layout. inject finds, casts and stores three required
 * views, and reset sets the same three fields back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class AchievementPulseFragment$$ViewInjector<T extends AchievementPulseFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardioPulse, "field 'mCardioPulse'");
    target.mCardioPulse = finder.castView(view, R.id.cardioPulse, "field 'mCardioPulse'");
    view = finder.findRequiredView(source, R.id.fatBurningPulse, "field 'mFatBurningPulse'");
    target.mFatBurningPulse = finder.castView(view, R.id.fatBurningPulse, "field 'mFatBurningPulse'");
    view = finder.findRequiredView(source, R.id.age, "field 'mAgeView'");
    target.mAgeView = finder.castView(view, R.id.age, "field 'mAgeView'");
  }

  /**
   * Clears only the fields that inject set; this injector adds no listeners.
   */
  @Override public void reset(T target) {
    target.mCardioPulse = null;
    target.mFatBurningPulse = null;
    target.mAgeView = null;
  }
}
