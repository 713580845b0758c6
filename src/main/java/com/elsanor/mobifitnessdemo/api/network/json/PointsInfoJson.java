/*
 * Server description of one way to earn points. The type string is private and reaches callers
 * only as a PointsType through getType.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.database.fieldtype.PointsType;

public class PointsInfoJson {
    private String type;
    public String code;
    public int credits;
    public String comment;
    public String help;

    /**
     * Null for an unknown type.
     */
    public PointsType getType() {
        return PointsType.fromRestName(type);
    }
}
