/*
 * One entry of the search reply's venue list; only its id is read.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class FoursquareVenue {
    public String id;
}
