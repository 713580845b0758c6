package com.elsanor.mobifitnessdemo.event;

/**
 * Posted when the stored colour scheme changes; activities recreate to apply it.
 */
public class ThemeChangedEvent {
}
