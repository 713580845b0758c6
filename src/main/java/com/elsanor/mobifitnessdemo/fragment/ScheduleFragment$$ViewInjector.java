/*
 * Wires ScheduleFragment to its layout. inject stores the required list view and week view, each
 * cast to its field's type, and reset sets both back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFragment$$ViewInjector<T extends ScheduleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.weekView, "field 'mWeekView'");
    target.mWeekView = finder.castView(view, R.id.weekView, "field 'mWeekView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mWeekView = null;
  }
}
