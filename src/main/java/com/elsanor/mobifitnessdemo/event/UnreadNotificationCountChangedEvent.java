package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after the stored unread notification count changed; receivers read it from Prefs.
 */
public class UnreadNotificationCountChangedEvent {
}
