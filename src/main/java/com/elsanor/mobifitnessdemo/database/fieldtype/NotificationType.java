package com.elsanor.mobifitnessdemo.database.fieldtype;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a server notification. Gson maps the JSON values "message" and "news" to these
 * constants.
 */
public enum NotificationType {
    @SerializedName("message") MESSAGE,
    @SerializedName("news") NEWS
}
