/*
 * Wires one drawer row: inject finds the required icon and title views by id and stores them cast
 * to the holder's field types. reset sets both back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds one drawer row. Both views are required.
 */
public class NavigationFragment$ViewHolder$$ViewInjector<T extends NavigationFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'icon'");
    target.icon = finder.castView(view, R.id.img, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
  }
}
