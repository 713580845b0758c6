/*
 * Wires ShareVideoActivity's four share-screen buttons to its click methods, after the parent
 * injector has handled the base activity's views. Each button is found with findRequiredView,
 * whose text argument names the bound method for its failure message. Each gets a
 * DebouncingOnClickListener that forwards the click to the matching target method. No fields are
 * bound, so reset only calls the parent.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ShareVideoActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ShareVideoActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T>  {

  @Override 
  @SuppressWarnings("unchecked")
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first so the base activity's bindings exist before these listeners are
    // added.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails if fb_button is absent from the layout, so every button listed here
    // must exist in activity_share_video.
    view = finder.findRequiredView(source, R.id.fb_button, "method 'onFacebookClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFacebookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.vk_button, "method 'onVkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onVkClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tw_button, "method 'onTwitterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTwitterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.notNowButton, "method 'onNotNowClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNotNowClick();
        }
      });
  }

  /**
   * Click listeners are not unset here; reset only clears whatever the parent bound.
   */
  @Override public void reset(T target) {
    super.reset(target);

  }
}
