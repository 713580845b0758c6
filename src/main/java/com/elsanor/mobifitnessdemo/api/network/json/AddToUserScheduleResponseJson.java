/*
 * Response body carrying only the subscription id of the added entry.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class AddToUserScheduleResponseJson {
    public long subscriptionId;
}
