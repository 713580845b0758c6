/*
 * Shows a one-time tutorial overlay over the schedule screen. init creates a controller only while
 * the pref_schedule_tutorial_shown flag is false. The constructor inflates the overlay into the
 * container, binds its views, colors its sample buttons and sets up a disabled copy of the week
 * view. That copy is aligned with the fragment's real week view and realigned once more on the
 * next draw of each of two views. The close button removes the overlay and sets the flag so it is
 * not shown again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.views.WeekView;

import org.joda.time.DateTime;

/**
 * Контроллер для tutorial расписания
 * */
public class ScheduleTutorialController {

    public static void init(ViewGroup container, View fragmentView) {
        if (!Prefs.getBoolean(R.string.pref_schedule_tutorial_shown)) {
            new ScheduleTutorialController(container, fragmentView);
        }
    }

    @InjectView(R.id.weekView)
    WeekView weekView;
    @InjectView(R.id.weekViewContainer)
    View weekViewContainer;
    @InjectView(R.id.filterText)
    View filterText;

    private View view;
    private ViewGroup container;
    private View fragmentView;

    public ScheduleTutorialController(ViewGroup container, View fragmentView) {
        this.container = container;
        this.fragmentView = fragmentView;
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly.
        view = LayoutInflater.from(container.getContext()).inflate(R.layout.schedule_tutorial, container, false);
        container.addView(view);
        ButterKnife.inject(this, view);
        view.findViewById(R.id.closeButton).setOnClickListener(v -> close());
        view.findViewById(R.id.addToUserScheduleButton).setBackgroundColor(Prefs.getColorSettings().getAccentColor());
        view.findViewById(R.id.addToCalendarButton).setBackgroundColor(Prefs.getColorSettings().getAccent100Color());
        initWeekView();
    }

    private void close() {
        container.removeView(view);
        Prefs.putBoolean(R.string.pref_schedule_tutorial_shown, true);
    }

    private void initWeekView() {
        weekView.setCurrentDay(new DateTime());
        weekView.setTextColor(Color.WHITE,
                container.getResources().getColor(R.color.tutorial_week_view_month_day), Color.WHITE,
                container.getResources().getColor(R.color.tutorial_week_view_month_day));
        weekView.setEnabled(false);

        positionWeekView();

        // The first positioning may run before layout has finished. Each pre-draw listener
        // repositions once the measured positions exist, removing itself first so it fires only
        // one time.
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });


        filterText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                filterText.getViewTreeObserver().removeOnPreDrawListener(this);
                positionWeekView();
                return true;
            }
        });
    }

    private void positionWeekView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weekViewContainer.getLayoutParams();

        // Distance from the container's top to the fragment's week view, both in window
        // coordinates, so the top margin places the copy at the same screen height.
        int margin = getViewTopInWindow(fragmentView.findViewById(R.id.weekView)) - getViewTopInWindow(container);

        // Lower bound keeps the copy below the filter text plus a minimum gap. Example: week view
        // 120px down, filter text bottom 150 and gap 16 gives a margin of 166.
        int minMargin = filterText.getBottom() + view.getResources().getDimensionPixelSize(R.dimen.tutorial_filter_text_min_bottom_margin);

        margin = Math.max(margin, minMargin);

        layoutParams.topMargin = margin;

        weekViewContainer.requestLayout();
    }

    private int getViewTopInWindow(View view) {
        // getLocationInWindow fills x then y, so location[1] is the top edge.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
