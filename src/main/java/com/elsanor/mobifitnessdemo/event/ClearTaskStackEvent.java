package com.elsanor.mobifitnessdemo.event;

/**
 * Asks every activity that is not in the foreground to finish.
 */
public class ClearTaskStackEvent {
}
