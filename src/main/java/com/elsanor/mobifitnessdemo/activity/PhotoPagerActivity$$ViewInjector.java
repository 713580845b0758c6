/*
 * Fills the pager field of a PhotoPagerActivity from its layout after the base activity's views
 * are bound, and clears it again in reset once the base fields are cleared.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class PhotoPagerActivity$$ViewInjector<T extends PhotoPagerActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mPager = null;
  }
}
