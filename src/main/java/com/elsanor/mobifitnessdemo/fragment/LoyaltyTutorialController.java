/*
 * Shows a one-time loyalty tutorial overlay inside a given container. init adds it only when
 * points and the tutorial are enabled and it has not been marked as shown. The mark is written
 * only when the close button is pressed, so a tutorial left open appears again next time.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class LoyaltyTutorialController {

    private ViewGroup container;
    private View view;

    /**
     * The created controller is not stored by init; only the close button's listener keeps a
     * reference to it.
     */
    public static void init(ViewGroup container) {
        if (!Prefs.getBoolean(R.string.pref_loyalty_tutorial_shown) && Config.isPointsEnabled() && Config.isLoyaltyTutorialEnabled()) {
            new LoyaltyTutorialController(container);
        }
    }

    public LoyaltyTutorialController(ViewGroup container) {
        this.container = container;

        // Inflated without attaching, then added by hand, so the view lands at the end of the
        // container's children.
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.loyalty_tutorial, container, false);
        container.addView(view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_loyalty_tutorial_shown, true);
    }
}
