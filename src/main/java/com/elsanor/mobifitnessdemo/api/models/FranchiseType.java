/*
 * Gson maps the JSON values "1", "2" and "3" onto these constants.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.google.gson.annotations.SerializedName;

public enum FranchiseType {
    @SerializedName("1") SINGLE_CLUB,
    @SerializedName("2") CITY_NETWORK,
    @SerializedName("3") MULTI_CITY_NETWORK
}
