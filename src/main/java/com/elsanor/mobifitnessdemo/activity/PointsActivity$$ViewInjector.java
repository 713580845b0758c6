/*
 * Binds the points screen. super.inject first fills the BaseActivity fields. Each id is then
 * looked up in the source, cast to its field's type and stored on the target. Three buttons get
 * debounced click handlers that call back into the activity. reset undoes the field part of
 * inject, base fields first, so the activity holds no view references afterwards.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 * The info and history buttons are bound only for their clicks and have no field.
 */
public class PointsActivity$$ViewInjector<T extends PointsActivity> extends BaseActivity$$ViewInjector<T> {
  /**
   * All fields are filled through the single view local, one id after another. If a lookup throws,
   * binding stops at that id and every later field stays null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The description names both the field and the click method, so the error for a missing id
    // says which bindings depend on it.
    view = finder.findRequiredView(source, R.id.button_exchange_points, "field 'mExchangePointsButton' and method 'onExchangePointsClicked'");
    target.mExchangePointsButton = finder.castView(view, R.id.button_exchange_points, "field 'mExchangePointsButton'");
    // The listener closes over the final target and calls onExchangePointsClicked without passing
    // the clicked view. ButterKnife's debouncing listener ignores clicks that arrive in quick
    // succession, so a double tap triggers one exchange.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExchangePointsClicked();
      }
    });
    // From here to the info button only fields are bound. Every castView fails if the view under
    // the id is not of the field's declared type.
    view = finder.findRequiredView(source, R.id.star_view, "field 'mStarsView'");
    target.mStarsView = finder.castView(view, R.id.star_view, "field 'mStarsView'");
    view = finder.findRequiredView(source, R.id.points_ring, "field 'mPointsRing'");
    target.mPointsRing = finder.castView(view, R.id.points_ring, "field 'mPointsRing'");
    view = finder.findRequiredView(source, R.id.current_points, "field 'mCurrentPoints'");
    target.mCurrentPoints = finder.castView(view, R.id.current_points, "field 'mCurrentPoints'");
    view = finder.findRequiredView(source, R.id.current_points_text, "field 'mCurrentPointsText'");
    target.mCurrentPointsText = finder.castView(view, R.id.current_points_text, "field 'mCurrentPointsText'");
    view = finder.findRequiredView(source, R.id.total_points, "field 'mTotalPoints'");
    target.mTotalPoints = finder.castView(view, R.id.total_points, "field 'mTotalPoints'");
    view = finder.findRequiredView(source, R.id.total_points_text, "field 'mTotalPointsText'");
    target.mTotalPointsText = finder.castView(view, R.id.total_points_text, "field 'mTotalPointsText'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.status, "field 'mStatus'");
    target.mStatus = finder.castView(view, R.id.status, "field 'mStatus'");
    view = finder.findRequiredView(source, R.id.points_to_next_status, "field 'mPointsToNextStatus'");
    target.mPointsToNextStatus = finder.castView(view, R.id.points_to_next_status, "field 'mPointsToNextStatus'");
    view = finder.findRequiredView(source, R.id.loyalty_saving_mode_text, "field 'mLoyaltySavingModeText'");
    target.mLoyaltySavingModeText = finder.castView(view, R.id.loyalty_saving_mode_text, "field 'mLoyaltySavingModeText'");
    view = finder.findRequiredView(source, R.id.points_icon, "field 'mPointsIcon'");
    target.mPointsIcon = finder.castView(view, R.id.points_icon, "field 'mPointsIcon'");
    view = finder.findRequiredView(source, R.id.withdraw_all_points_text, "field 'mWithdrawAllPointsText'");
    target.mWithdrawAllPointsText = finder.castView(view, R.id.withdraw_all_points_text, "field 'mWithdrawAllPointsText'");
    // There is no castView here, because only the click is wanted and the plain View is enough to
    // attach a listener.
    view = finder.findRequiredView(source, R.id.points_info_button, "method 'onPointsInfoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPointsInfoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.history_button, "method 'onHistoryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHistoryClicked();
      }
    });
  }

  /**
   * Exactly the thirteen fields set by inject are nulled here, in the same order as inject sets
   * them.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mExchangePointsButton = null;
    target.mStarsView = null;
    target.mPointsRing = null;
    target.mCurrentPoints = null;
    target.mCurrentPointsText = null;
    target.mTotalPoints = null;
    target.mTotalPointsText = null;
    target.mUserName = null;
    target.mStatus = null;
    target.mPointsToNextStatus = null;
    target.mLoyaltySavingModeText = null;
    target.mPointsIcon = null;
    target.mWithdrawAllPointsText = null;
  }
}
