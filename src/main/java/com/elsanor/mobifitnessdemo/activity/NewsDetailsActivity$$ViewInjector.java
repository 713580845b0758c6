/*
 * Binds the news details screen after the shared views: title, body, image, two share views and
 * the photo container, all required. reset clears the six fields after the shared ones.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

/**
 * Binds this screen's views after the BaseActivity ones. findRequiredView fails when an id is
 * missing from the layout.
 */
public class NewsDetailsActivity$$ViewInjector<T extends NewsDetailsActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // Each lookup passes the field name, which appears only in the exception thrown when the id is
    // missing or the cast fails.
    view = finder.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title_view, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.body_view, "field 'mBodyView'");
    target.mBodyView = finder.castView(view, R.id.body_view, "field 'mBodyView'");
    // The image and the two share views are cast like the rest, so a change of widget type in the
    // layout must be matched in the field.
    view = finder.findRequiredView(source, R.id.ImageView, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.ImageView, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.shareDescription, "field 'mShareDescription'");
    target.mShareDescription = finder.castView(view, R.id.shareDescription, "field 'mShareDescription'");
    view = finder.findRequiredView(source, R.id.shareTitle, "field 'mShareTitle'");
    target.mShareTitle = finder.castView(view, R.id.shareTitle, "field 'mShareTitle'");
    // There is no castView call here: mPhotoContainer is a plain View, so any widget with this id
    // fits.
    view = finder.findRequiredView(source, R.id.photoContainer, "field 'mPhotoContainer'");
    target.mPhotoContainer = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mTitleView = null;
    target.mBodyView = null;
    target.mImageView = null;
    target.mShareDescription = null;
    target.mShareTitle = null;
    target.mPhotoContainer = null;
  }
}
