/*
 * Shows a one-time tutorial overlay inside a given container until the user closes it. init checks
 * a preference flag and builds the controller only when the flag is unset. The constructor
 * inflates the overlay, adds it to the container, tints its buttons from the color settings and
 * wires the close button. Closing removes the overlay and sets the flag, so later init calls skip
 * it.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class UserScheduleTutorialController {
    private ViewGroup container;
    private View view;
    private View fragmentView;

    public static void init(ViewGroup container, View fragmentView) {
        // The flag is written only in close(), so the tutorial comes back on every init until the
        // close button has been pressed once.
        if (!Prefs.getBoolean(R.string.pref_user_schedule_tutorial_shown)) {
            new UserScheduleTutorialController(container, fragmentView);
        }
    }

    public UserScheduleTutorialController(ViewGroup container, View fragmentView) {
        this.container = container;
        this.fragmentView = fragmentView;
        // Passing the container as parent with attachToRoot false lets the root's layout params
        // come from the container, while the view is added by hand on the next line.
        this.view = LayoutInflater.from(container.getContext()).inflate(R.layout.user_schedule_tutorial, container, false);
        container.addView(view);

        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
        // Each button gets its own color from the shared color settings.
        view.findViewById(R.id.addPersonalWorkoutButton).setBackgroundColor(Prefs.getColorSettings().getAccentColor());
        view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());
        view.findViewById(R.id.addToUserScheduleButton).setBackgroundColor(Prefs.getColorSettings().getWarningColor());
        ((Button)view.findViewById(R.id.addPersonalWorkoutButton)).setTextColor(Prefs.getColorSettings().getButtonTextColor());
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_user_schedule_tutorial_shown, true);
    }

}
