/*
 * Immutable result of a points award, fixed at construction. It holds the amount added, updated
 * Settings, whether a new status was reached and the achievement text.
 */
package com.elsanor.mobifitnessdemo.api.models;

public class AddPointsResponse {
    public final int pointsAdded;
    public final Settings settings;
    public final boolean reachedNewStatus;
    public final String achievementText;

    public AddPointsResponse(int pointsAdded, Settings settings, boolean reachedNewStatus,
                             String achievementText) {
        this.pointsAdded = pointsAdded;
        this.settings = settings;
        this.reachedNewStatus = reachedNewStatus;
        this.achievementText = achievementText;
    }
}
