package com.elsanor.mobifitnessdemo.api.network.json;

import java.util.List;

/**
 * The "response" member of a venues/search reply.
 */
public class FoursquareSearchResponse {
    public List<FoursquareVenue> venues;
}
