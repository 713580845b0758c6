package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after the user was logged out.
 */
public class UserLoggedOutEvent {
}
