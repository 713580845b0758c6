/*
 * Immutable message holding a points count, a Settings value and a new-status flag; all three
 * fields are final and set in the constructor.
 */
package com.elsanor.mobifitnessdemo.event;

import com.elsanor.mobifitnessdemo.api.models.Settings;

public class PointsAddedRemotelyEvent {

    public final int pointsAdded;
    public final Settings settings;
    public final boolean reachedNewStatus;

    public PointsAddedRemotelyEvent(int pointsAdded, Settings settings, boolean reachedNewStatus) {
        this.pointsAdded = pointsAdded;
        this.settings = settings;
        this.reachedNewStatus = reachedNewStatus;
    }
}
