/*
 * Wires StartFragment to its layout. inject stores the pager, the buttons container and the page
 * indicator in the fragment's fields, each cast to its declared type.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the fragment's views from its inflated view. findRequiredView fails when an id is
 * missing from the layout.
 */
public class StartFragment$$ViewInjector<T extends StartFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'mButtonsContainer'");
    target.mButtonsContainer = finder.castView(view, R.id.buttons_container, "field 'mButtonsContainer'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.pager_indicator, "field 'mPageIndicator'");
  }

  /**
   * Sets the same three fields back to null; this injector adds no listeners, so nothing else is
   * left to clear.
   */
  @Override public void reset(T target) {
    target.mPager = null;
    target.mButtonsContainer = null;
    target.mPageIndicator = null;
  }
}
