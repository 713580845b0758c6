/*
 * Binds the club details screen after the shared views: title, address, working hours, the
 * description with its overlay and container, the photo pager and its page indicator, the info
 * container, and the floating button, which also gets a click handler. Every id is required; reset
 * clears all ten fields after the shared ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 */
public class ClubActivity$$ViewInjector<T extends ClubActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.club_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.club_title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.club_address, "field 'mAddressView'");
    target.mAddressView = finder.castView(view, R.id.club_address, "field 'mAddressView'");
    view = finder.findRequiredView(source, R.id.club_description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.club_description, "field 'mDescriptionView'");
    // The overlay and the container are bound separately from the description text itself, so the
    // activity receives all three as separate fields.
    view = finder.findRequiredView(source, R.id.club_description_overlay, "field 'mDescriptionCollapsedOverlay'");
    target.mDescriptionCollapsedOverlay = finder.castView(view, R.id.club_description_overlay, "field 'mDescriptionCollapsedOverlay'");
    view = finder.findRequiredView(source, R.id.club_description_container, "field 'mDescriptionContainer'");
    target.mDescriptionContainer = finder.castView(view, R.id.club_description_container, "field 'mDescriptionContainer'");
    view = finder.findRequiredView(source, R.id.club_working_hours, "field 'mWorkingHoursView'");
    target.mWorkingHoursView = finder.castView(view, R.id.club_working_hours, "field 'mWorkingHoursView'");
    // The pager and its indicator are only bound here; nothing in this injector links them.
    view = finder.findRequiredView(source, R.id.photos_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.photos_pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.photos_pager_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.photos_pager_indicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.info_container, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.info_container, "field 'mInfoContainer'");
    // mFab also serves as the click source. Taps go to onFabClick through a debouncing listener,
    // so a tap that arrives before the main thread re-enables clicks after the previous one is
    // dropped.
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFabClick();
      }
    });
  }

  /**
   * Super runs first, so the shared fields are null before this screen's fields are.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mTitleView = null;
    target.mAddressView = null;
    target.mDescriptionView = null;
    target.mDescriptionCollapsedOverlay = null;
    target.mDescriptionContainer = null;
    target.mWorkingHoursView = null;
    target.mPager = null;
    target.mPageIndicator = null;
    target.mInfoContainer = null;
    target.mFab = null;
  }
}
