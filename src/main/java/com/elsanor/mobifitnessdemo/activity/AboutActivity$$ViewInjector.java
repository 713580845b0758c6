package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 * The platform logo takes a click and a long click; the long click returns true, so the click
 * does not follow it.
 */
public class AboutActivity$$ViewInjector<T extends AboutActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.app_version, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.club_url, "field 'mClubUrl'");
    target.mClubUrl = finder.castView(view, R.id.club_url, "field 'mClubUrl'");
    view = finder.findRequiredView(source, R.id.platform_logo, "method 'onPlatformClick' and method 'onPlatformLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlatformClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onPlatformLongClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mAppVersion = null;
    target.mClubUrl = null;
  }
}
