/*
 * Finds the required videoView in the video player's layout, casts it to the mVideoView field's
 * type and stores it once the base fields are bound. reset clears it after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class VideoPlayerActivity$$ViewInjector<T extends VideoPlayerActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videoView, "field 'mVideoView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mVideoView = null;
  }
}
