/*
 * Binds the splash layout's logo, error panel and error text to the activity's fields, after the
 * parent injector has bound its own views. It also wires the retry button to onRetryClicked. reset
 * clears the three view fields again.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class SplashActivity$$ViewInjector<T extends SplashActivity> extends BaseActivity$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // Each lookup is required, so injection fails if the layout lacks one of these ids; the
        // quoted text names the field in that failure.
        view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
        target.logo = view;
        view = finder.findRequiredView(source, R.id.errorContainer, "field 'errorContainer'");
        target.errorContainer = view;
        view = finder.findRequiredView(source, R.id.errorText, "field 'errorText'");
        // castView is needed here because errorText is typed as TextView, while the other two
        // fields are plain Views.
        target.errorText = finder.castView(view, R.id.errorText, "field 'errorText'");
        view = finder.findRequiredView(source, R.id.retryButton, "method 'onRetryClicked'");
        // The debouncing listener drops rapid repeat taps, so a double tap does not start two
        // rounds of reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRetryClicked();
            }
        });
    }

    @Override public void reset(T target) {
        super.reset(target);

        // Only the fields are cleared; the retry button keeps its click listener.
        target.logo = null;
        target.errorContainer = null;
        target.errorText = null;
    }
}
