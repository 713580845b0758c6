/*
 * JSON model of a group identified by id and title.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class GroupJson {
    public long id;
    public String title;
}
