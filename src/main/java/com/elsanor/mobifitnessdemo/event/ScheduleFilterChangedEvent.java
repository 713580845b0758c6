package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after the user saved a new schedule filter.
 */
public class ScheduleFilterChangedEvent {
}
