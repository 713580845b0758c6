/*
 * Binds the loyalty intro text view into its field and routes taps on the next button to
 * onNextClick after the base bindings run. reset clears the field.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class LoyaltyIntroActivity$$ViewInjector<T extends LoyaltyIntroActivity> extends BaseActivity$$ViewInjector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.text, "field 'textView'");
        target.textView = finder.castView(view, R.id.text, "field 'textView'");
        // The next button gets only a click handler and no field. Its debounced listener drops
        // quick repeat taps.
        view = finder.findRequiredView(source, R.id.nextButton, "method 'onNextClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onNextClick();
            }
        });
    }

    public void reset(T target) {
        super.reset(target);

        target.textView = null;
    }

}
