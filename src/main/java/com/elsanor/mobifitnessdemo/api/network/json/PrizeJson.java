/*
 * JSON model of a prize whose credit cost comes from the totalCredits key and whose image comes
 * from the images key.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class PrizeJson {
    public long id;
    public String title;
    @SerializedName("totalCredits")
    public int credits;
    @SerializedName("images")
    public String image;

}
