/*
 * Binds the news list screen's pager, tab strip and tabs container after the shared views, all
 * required. reset clears them after the shared ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 */
public class NewsListActivity$$ViewInjector<T extends NewsListActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    // The layout id is sliding_tabs while the field is mTabLayout; the description string names
    // the field.
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mTabLayout'");
    // Kept as a plain View with no cast, so the container's widget type can change freely.
    view = finder.findRequiredView(source, R.id.tabsContainer, "field 'mTabsContainer'");
    target.mTabsContainer = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mPager = null;
    target.mTabLayout = null;
    target.mTabsContainer = null;
  }
}
