/*
 * Card freeze request: the renewal fields plus the freeze's start and end dates as strings.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class SuspendCardFormJson extends CardActionFormJson {
    public String fromDate;
    public String toDate;
}
