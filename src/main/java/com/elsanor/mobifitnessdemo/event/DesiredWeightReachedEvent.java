package com.elsanor.mobifitnessdemo.event;

/**
 * Posted when a newly entered weight reaches the user's desired weight.
 */
public class DesiredWeightReachedEvent {
}
