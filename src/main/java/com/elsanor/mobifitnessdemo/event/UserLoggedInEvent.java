package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after a successful login.
 */
public class UserLoggedInEvent {
}
