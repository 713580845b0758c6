/*
 * Server record of one points operation. The raw date and direction strings stay private and are
 * converted by the getters when read.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.PointsHistoryDirection;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;

public class PointsHistoryJson {
    public long id;
    private String date;
    private String direction;
    public int credits;
    public String comment;

    /**
     * Parsed again on every call; the millis are not cached.
     */
    public long getDate() {
        return TimeUtils.serverDateToUtc(date);
    }

    /**
     * Null for an unknown direction.
     */
    public PointsHistoryDirection getDirection() {
        return PointsHistoryDirection.fromRestName(direction);
    }
}
