/*
 * JSON model of a trainer profile. The keys title, position and sortOrder map to name, post and
 * position, so the field named position holds the sort order.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainerJson {
    public long id;
    public String photo;
    @SerializedName("title")
    public String name;
    @SerializedName("position")
    public String post;
    @SerializedName("sortOrder")
    public int position;
    public String description;
    public String city;
    @SerializedName("facebookLink")
    public String facebookUrl;
    @SerializedName("instagramLink")
    public String instagramUrl;
    @SerializedName("vkLink")
    public String vkUrl;
    private ArrayList<Long> clubs;
    @SerializedName("facePhoto")
    public String coverPhotoUrl;

    /**
     * Returns an immutable empty list when the clubs key was absent, so callers can iterate
     * without a null check but cannot add to the result.
     */
    public List<Long> getClubs() {
        return clubs != null ? clubs : Collections.emptyList();
    }
}
