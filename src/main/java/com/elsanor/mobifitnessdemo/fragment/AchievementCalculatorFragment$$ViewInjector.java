/*
 * Wires AchievementCalculatorFragment to its layout. inject looks up each view by id, casts it to
 * the field's type and stores it in the fragment. It then sets click listeners on two buttons that
 * call the fragment's handlers. reset clears the five view fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class AchievementCalculatorFragment$$ViewInjector<T extends AchievementCalculatorFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message when the id is absent.
    // castView fails the same way when the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.bmiText, "field 'mBmiText'");
    target.mBmiText = finder.castView(view, R.id.bmiText, "field 'mBmiText'");
    view = finder.findRequiredView(source, R.id.bmiView, "field 'mBmiView'");
    target.mBmiView = finder.castView(view, R.id.bmiView, "field 'mBmiView'");
    view = finder.findRequiredView(source, R.id.desiredWeight, "field 'mDesiredWeightView'");
    target.mDesiredWeightView = finder.castView(view, R.id.desiredWeight, "field 'mDesiredWeightView'");
    view = finder.findRequiredView(source, R.id.weight, "field 'mWeightView'");
    target.mWeightView = finder.castView(view, R.id.weight, "field 'mWeightView'");
    view = finder.findRequiredView(source, R.id.height, "field 'mHeightView'");
    target.mHeightView = finder.castView(view, R.id.height, "field 'mHeightView'");
    view = finder.findRequiredView(source, R.id.infoButton, "method 'onInfoClicked'");
    // DebouncingOnClickListener stops rapid repeat taps from calling onInfoClicked several times
    // in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.weightChartButton, "method 'onShowWeightChartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowWeightChartClicked();
      }
    });
  }

  /**
   * Only the five view fields are cleared; the click listeners stay on the views and keep a
   * reference to the target.
   */
  @Override public void reset(T target) {
    target.mBmiText = null;
    target.mBmiView = null;
    target.mDesiredWeightView = null;
    target.mWeightView = null;
    target.mHeightView = null;
  }
}
