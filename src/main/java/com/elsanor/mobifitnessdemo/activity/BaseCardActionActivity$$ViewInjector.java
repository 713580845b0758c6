/*
 * Binds the card-action screens' views after the shared ones: phone, card, user and consultant
 * fields, plus four buttons with click handlers. All eight ids are required, so every layout used
 * with this injector must hold the single date button as well as the from and to date buttons, or
 * inject throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * RenewCardActivity and SuspendCardActivity have no injector of their own: ButterKnife falls back
 * to this one, found through their superclass.
 */
public class BaseCardActionActivity$$ViewInjector<T extends BaseCardActionActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // These are plain field bindings: each view is looked up, then cast to its field's declared
    // type, and a wrong widget type throws an error that names the field.
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.card, "field 'mCard'");
    target.mCard = finder.castView(view, R.id.card, "field 'mCard'");
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.consultantName, "field 'mConsultantName'");
    target.mConsultantName = finder.castView(view, R.id.consultantName, "field 'mConsultantName'");
    // date, fromDate and toDate all call onDateClicked with the clicked view, which is the only
    // thing at the call that tells the three buttons apart. For example, a tap on toDate passes
    // the same view object that is stored in mToDateButton.
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    // The time button's handler gets no view, since it is the only button routed to onTimeClicked.
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fromDate, "field 'mFromDateButton' and method 'onDateClicked'");
    target.mFromDateButton = finder.castView(view, R.id.fromDate, "field 'mFromDateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.toDate, "field 'mToDateButton' and method 'onDateClicked'");
    target.mToDateButton = finder.castView(view, R.id.toDate, "field 'mToDateButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDateClicked(p0);
      }
    });
  }

  /**
   * Clears all eight fields after the shared ones, in the order they were bound.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mPhone = null;
    target.mCard = null;
    target.mUserName = null;
    target.mConsultantName = null;
    target.mDateButton = null;
    target.mTimeButton = null;
    target.mFromDateButton = null;
    target.mToDateButton = null;
  }
}
