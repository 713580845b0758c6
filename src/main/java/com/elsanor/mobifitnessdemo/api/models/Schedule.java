package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Keeps the list as passed, not a copy. updateItem writes into it.
 */
public class Schedule {
    private List<ScheduleItem> items;

    public Schedule(List<ScheduleItem> items) {
        this.items = items;
    }

    public List<ScheduleItem> getScheduleForDay(DateTime day, Settings settings) {
        // getItemsForDay builds a new list, so filterItems can remove from it without touching
        // items.
        return filterItems(getItemsForDay(day), settings);
    }

    private List<ScheduleItem> getItemsForDay(DateTime day) {
        // Filter items to contain such scheduleItems, that startTime match the given day
        List<ScheduleItem> result = new ArrayList<>();

        DateTime dayLocalStart = TimeUtils.getDayStart(day);
        long startOfDay = dayLocalStart.getMillis();
        // Adds one calendar day rather than 24 hours, so the bound stays on the next local
        // midnight on DST days.
        long startOfNextDay = dayLocalStart.dayOfMonth().addToCopy(1).getMillis();

        for (ScheduleItem item : items) {
            // At this point, convert to user's time zone
            DateTime localItemStartTime = item.getDateInCurrentTimeZone();

            long localTime = localItemStartTime.getMillis();
            // Half-open range: an item starting exactly at the next midnight belongs to the next
            // day.
            if (startOfDay <= localTime && localTime < startOfNextDay) {
                result.add(item);
            }
        }

        return result;
    }

    private List<ScheduleItem> filterItems(List<ScheduleItem> items, Settings settings) {
        // Apply the current filter
        ScheduleFilter filter = Prefs.getScheduleFilter();
        Iterator<ScheduleItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ScheduleItem item = iterator.next();
            if (!filter.itemSatisfiesFilter(item, settings)) {
                iterator.remove();
            }
        }

        return items;
    }

    /**
     * Replaces one item in this schedule with the other one.
     * The matching is done with the List#indexOf() method.
     */
    public void updateItem(ScheduleItem item) {
        // Uses equals. Only the first equal item is replaced, and an absent item is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
