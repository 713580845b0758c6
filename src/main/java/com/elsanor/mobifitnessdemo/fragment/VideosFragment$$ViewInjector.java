package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds the fragment's views from its inflated view. findRequiredView fails when an id is
 * missing from the layout.
 */
public class VideosFragment$$ViewInjector<T extends VideosFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
