/*
 * Binds the three TextView fields of a TestPanelActivity to views in its layout, after the base
 * activity's own bindings are in place, and clears them again on reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class TestPanelActivity$$ViewInjector<T extends TestPanelActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when no view with this id exists, and its message names the field;
    // castView then types the view to the field.
    view = finder.findRequiredView(source, R.id.accessToken, "field 'mAccessToken'");
    target.mAccessToken = finder.castView(view, R.id.accessToken, "field 'mAccessToken'");
    view = finder.findRequiredView(source, R.id.pushToken, "field 'mPushToken'");
    target.mPushToken = finder.castView(view, R.id.pushToken, "field 'mPushToken'");
    view = finder.findRequiredView(source, R.id.clubId, "field 'mClubId'");
    target.mClubId = finder.castView(view, R.id.clubId, "field 'mClubId'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mAccessToken = null;
    target.mPushToken = null;
    target.mClubId = null;
  }
}
