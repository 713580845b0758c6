/*
 * Binds FeedbackActivity's four view fields to views found by id in the given source, after the
 * parent injector binds the base fields, and clears them again on reset. Each lookup uses
 * findRequiredView, so a layout missing any of these ids fails at injection with the field name in
 * the message.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

public class FeedbackActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.FeedbackActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  /**
   * The parent runs first, so base activity fields are bound before these.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.email, "field 'mEmailView'");
    target.mEmailView = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.email, "field 'mEmailView'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.message, "field 'mMessageView'");
    target.mMessageView = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.message, "field 'mMessageView'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.image, "field 'mImageView'");
  }

  /**
   * Nulls the fields so the target no longer holds the views after reset.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mPhoneView = null;
    target.mEmailView = null;
    target.mMessageView = null;
    target.mImageView = null;
  }
}
