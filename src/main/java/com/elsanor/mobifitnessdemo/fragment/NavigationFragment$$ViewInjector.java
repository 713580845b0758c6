/*
 * Binds the three container views of a NavigationFragment to its fields and clears them again.
 * inject looks each view up by id in the source and casts it to the field's type, and reset sets
 * the same three fields back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/** View injector for {@link NavigationFragment} */
public class NavigationFragment$$ViewInjector<T extends NavigationFragment> implements ButterKnife.Injector<T> {
  /**
   * A missing id makes findRequiredView fail with the quoted field name in its message, so the
   * layout must contain all three ids.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigationContainer, "field 'mNavigationContainer'");
    target.mNavigationContainer = finder.castView(view, R.id.navigationContainer, "field 'mNavigationContainer'");
    view = finder.findRequiredView(source, R.id.topList, "field 'mTopList'");
    target.mTopList = finder.castView(view, R.id.topList, "field 'mTopList'");
    view = finder.findRequiredView(source, R.id.bottomList, "field 'mBottomList'");
    target.mBottomList = finder.castView(view, R.id.bottomList, "field 'mBottomList'");
  }

  @Override public void reset(T target) {
    target.mNavigationContainer = null;
    target.mTopList = null;
    target.mBottomList = null;
  }
}
