/*
 * Extends BaseFormJson with a workout title and time, mapped to lowercase JSON keys, plus a
 * contact name and phone.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

public class PreEntryFormJson extends BaseFormJson {
    @SerializedName("activityname")
    public String workoutTitle;
    @SerializedName("activitydatetime")
    public String workoutTime;
    public String name;
    public String phone;
}
