/*
 * Binds one prize card into its holder: title, points, button, image and notEnoughPoints, each
 * found, cast and stored in that order. reset clears the same five fields. No click handler is
 * attached here, so the button gets its behaviour elsewhere.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one prize card. Every view is required.
 */
public class PrizesActivity$ViewHolder$$ViewInjector<T extends PrizesActivity.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each castView fails if the view under the id does not match the field's declared type. The
   * first failure stops the rest.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.notEnoughPoints, "field 'notEnoughPoints'");
    target.notEnoughPoints = finder.castView(view, R.id.notEnoughPoints, "field 'notEnoughPoints'");
  }

  /**
   * No superclass reset is called, because this injector implements Injector directly.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.points = null;
    target.button = null;
    target.image = null;
    target.notEnoughPoints = null;
  }
}
