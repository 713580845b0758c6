package com.elsanor.mobifitnessdemo.api.network.json;

/**
 * The "response" member of a checkins/add reply; nothing of it is used.
 */
public class FoursquareCheckInResponse {
}
