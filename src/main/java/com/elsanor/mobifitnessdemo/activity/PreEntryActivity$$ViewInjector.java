/*
 * Binds the pre-entry screen's header text and its phone and name inputs to the activity's fields,
 * after the parent binder has bound its own views, and sets those fields back to null on reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class PreEntryActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.PreEntryActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // ButterKnife's findRequiredView throws if the layout lacks this id, with the quoted field
    // name in the message, and castView then checks the view's type.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.<TextView>castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.<MaterialEditText>castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.<MaterialEditText>castView(view, R.id.userName, "field 'mUserName'");
  }

  @Override
  public void reset(T target) {
    // The parent's fields are cleared first, then this screen's three.
    super.reset(target);

    target.mHeader = null;
    target.mPhone = null;
    target.mUserName = null;
  }
}
