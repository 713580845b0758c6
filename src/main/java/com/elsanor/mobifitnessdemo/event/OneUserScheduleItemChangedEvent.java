package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after one workout was booked or its booking cancelled.
 */
public class OneUserScheduleItemChangedEvent {
}
