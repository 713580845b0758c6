/*
 * Binds the trainer detail screen's name, description and photo views and its info and photo
 * containers, all required in the layout, after the base activity's fields. reset nulls the five
 * fields in turn.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class TrainerDetailsActivity$$ViewInjector<T extends TrainerDetailsActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // A missing id throws here and leaves the remaining fields unset.
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.nameView, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.descriptionView, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photoView, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.infoContainer, "field 'mInfoContainer'");
    view = finder.findRequiredView(source, R.id.photoContainer, "field 'mPhotoContainer'");
    // mPhotoContainer is a plain View, so the found view is stored without castView.
    target.mPhotoContainer = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.nameView = null;
    target.descriptionView = null;
    target.photoView = null;
    target.mInfoContainer = null;
    target.mPhotoContainer = null;
  }
}
