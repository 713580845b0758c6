/*
 * Binds the login screen's layout views to LoginActivity fields and attaches click handlers after
 * the base class has bound its own views. reset clears those fields again. Each view is looked up
 * by id in source with findRequiredView, which fails with the given description if the view is
 * absent. castView then converts it to the field's type.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> extends BaseActivity$$ViewInjector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.card, "field 'mCardView'");
        target.mCardView = finder.castView(view, R.id.card, "field 'mCardView'");
        view = finder.findRequiredView(source, R.id.cardText, "field 'mCardTextView'");
        target.mCardTextView = finder.castView(view, R.id.cardText, "field 'mCardTextView'");
        view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
        target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
        view = finder.findRequiredView(source, R.id.clubSpinner, "field 'mClubView'");
        target.mClubView = finder.castView(view, R.id.clubSpinner, "field 'mClubView'");
        view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'onLoginClick'");
        target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
        // The listener is set on the login button view found just above. DebouncingOnClickListener
        // ignores rapid repeat taps, so onLoginClick runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onLoginClick();
            }
        });

        // The restore-password button has a click handler but no field, so reset has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.restorePasswordButton, "method 'onRestorePasswordClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onRestorePasswordClick();
            }
        });
    }

    /**
     * Only the fields are nulled. Listeners stay attached to the views.
     */
    public void reset(T target) {
        super.reset(target);

        target.mCardView = null;
        target.mCardTextView = null;
        target.mPasswordView = null;
        target.mClubView = null;
        target.mLoginButton = null;
    }

}
