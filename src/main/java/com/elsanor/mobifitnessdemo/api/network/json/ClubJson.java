/*
 * Gson model of a club, where @SerializedName maps JSON keys that differ from the field names.
 * getTimeZone turns the text offset into milliseconds.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.google.gson.annotations.SerializedName;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;

public class ClubJson {
    public long id;
    public String address;
    public String title;
    public String phone;
    public String email;
    public String city;
    public String workingHours;
    @SerializedName("sortOrder")
    public int position;
    public ArrayList<Double> coordinatesLatLong;
    public String description;
    @SerializedName("colorSchemeData")
    public ColorSettingsJson colorSettings;
    public String virtualTourUrl;
    public String logo;
    public ArrayList<ClubPhotoJson> photos;
    /**
     * "default" is a Java keyword, so the key is mapped to isDefaultUserClub.
     */
    @SerializedName("default")
    public boolean isDefaultUserClub;
    @SerializedName("timezone")
    private String timeZone;

    /**
     * Parses an offset such as "+03:30" or "-05:30". The sign is stripped and applied to both
     * hours and minutes, so "-05:30" gives -5*3600000 - 30*60000 = -19800000. Null input, text
     * that does not split into exactly two parts on a colon, or unparseable numbers all yield 0.
     */
    public int getTimeZone() {
        int timeZoneMills = 0;
        try {
            if (timeZone != null) {
                String[] timeZoneParts = timeZone.split(":");
                if (timeZoneParts.length == 2) {
                    int factor = 1;
                    String hourStr = timeZoneParts[0];
                    if (hourStr.startsWith("-")) {
                        factor = -1;
                        hourStr = hourStr.substring(1);
                    } else if (hourStr.startsWith("+")) {
                        hourStr = hourStr.substring(1);
                    }
                    int hours = factor * Integer.parseInt(hourStr);
                    int minutes = factor * Integer.parseInt(timeZoneParts[1]);
                    timeZoneMills = (int)(hours * 3600000L + minutes * 60000L);
                }
            }
        } catch (NumberFormatException e) {
            LogHelper.printStackTrace(e);
        }
        return timeZoneMills;
    }

    /**
     * Photo entry with normal and high resolution URLs and a flag marking the default photo.
     */
    public static class ClubPhotoJson {
        public String normal;
        public String high;
        @SerializedName("default")
        public boolean isDefault;
    }
}
