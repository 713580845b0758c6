/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.elsanor.mobifitnessdemo.event;

public class UserScheduleChangedEvent {
}
