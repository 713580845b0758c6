/*
 * Each controller maps a day period to its checkable view. A click flips that period in the
 * ScheduleFilter, then refreshes every live controller that holds the same filter object, so all
 * toggles on screen show the filter's state. Controllers add themselves to a static list when
 * built and leave it only through destroy.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The day-period toggles of the filter header: checkable views R.id.morning, R.id.afternoon and
 * R.id.evening. Both filter tabs build one on the same ScheduleFilter, so a toggle on one tab
 * also updates the other tab's toggles, until destroy().
 */
public class DayIntervalFilterController {

    private static final List<DayIntervalFilterController> sControllers = new ArrayList<>();

    private final ScheduleFilter mFilter;
    private final Map<ScheduleFilter.DayPeriod, View> mViews = new EnumMap<>(ScheduleFilter.DayPeriod.class);

    public DayIntervalFilterController(ViewGroup header, ScheduleFilter filter) {
        mFilter = filter;
        bind(header.findViewById(R.id.morning), ScheduleFilter.DayPeriod.MORNING);
        bind(header.findViewById(R.id.afternoon), ScheduleFilter.DayPeriod.AFTERNOON);
        bind(header.findViewById(R.id.evening), ScheduleFilter.DayPeriod.EVENING);
        sControllers.add(this);
        // Sets the toggles from the filter once at construction, because otherwise views are
        // refreshed only after a click.
        updateViews();
    }

    private void bind(View view, final ScheduleFilter.DayPeriod period) {
        mViews.put(period, view);
        view.setOnClickListener(v -> {
            // The filter is changed first, so each updateViews call below reads the new state. For
            // example, a selected MORNING becomes unselected and every matching controller
            // unchecks its morning view.
            mFilter.setPeriodSelected(period, !mFilter.isPeriodSelected(period));
            for (DayIntervalFilterController controller : sControllers) {
                // Compared by reference, so a filter with equal contents but held in a different
                // object is not synced.
                if (controller.mFilter == mFilter) {
                    controller.updateViews();
                }
            }
        });
    }

    /**
     * Casts each bound view to Checkable, so each of the three ids must name a checkable view.
     */
    private void updateViews() {
        for (Map.Entry<ScheduleFilter.DayPeriod, View> entry : mViews.entrySet()) {
            ((Checkable) entry.getValue()).setChecked(mFilter.isPeriodSelected(entry.getKey()));
        }
    }

    /**
     * Without this call the static list keeps the controller, its views and its filter for the
     * life of the process.
     */
    public void destroy() {
        sControllers.remove(this);
    }
}
