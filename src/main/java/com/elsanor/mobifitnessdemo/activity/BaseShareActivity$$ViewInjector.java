/*
 * Binds the share screen's message and image views by id into the activity's fields after the
 * parent binder has done its own bindings. reset nulls both fields again so the views are no
 * longer referenced.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class BaseShareActivity$$ViewInjector<T extends BaseShareActivity> extends BaseActivity$$ViewInjector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from the layout, and the quoted field name
        // goes into the error message.
        view = finder.findRequiredView(source, R.id.message, "field 'mMessageView'");
        target.mMessageView = finder.castView(view, R.id.message, "field 'mMessageView'");
        view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    }

    @Override public void reset(T target) {
        super.reset(target);

        target.mMessageView = null;
        target.mImageView = null;
    }
}
