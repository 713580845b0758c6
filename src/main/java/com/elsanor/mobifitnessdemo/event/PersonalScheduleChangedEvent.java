package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after a personal workout was added or removed.
 */
public class PersonalScheduleChangedEvent {
}
