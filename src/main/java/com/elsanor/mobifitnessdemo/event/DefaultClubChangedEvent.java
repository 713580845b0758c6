package com.elsanor.mobifitnessdemo.event;

/**
 * Posted after the user's default club changed. Zero means no default club.
 */
public class DefaultClubChangedEvent {

    public final long clubId;

    public DefaultClubChangedEvent(long clubId) {
        this.clubId = clubId;
    }
}
