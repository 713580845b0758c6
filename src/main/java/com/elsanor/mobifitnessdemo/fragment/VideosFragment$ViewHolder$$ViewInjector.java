/*
 * Finds a video row's image and title views in the given source and stores them in the holder;
 * reset nulls them.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one video row. Both views are required.
 */
public class VideosFragment$ViewHolder$$ViewInjector<T extends VideosFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Image is bound before title; either missing id throws.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.title = null;
  }
}
