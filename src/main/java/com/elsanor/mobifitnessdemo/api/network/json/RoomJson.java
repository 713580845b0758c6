/*
 * JSON model of a room identified by id and title.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class RoomJson {
    public long id;
    public String title;
}
