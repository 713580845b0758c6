/*
 * ORMLite entity for a club: plain getters and setters over its columns, plus two derived
 * accessors. The stored offset becomes a Joda zone, and the colour settings round-trip through a
 * string column.
 */
package com.elsanor.mobifitnessdemo.database;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTimeZone;

/**
 * ORMLite table of clubs. The id comes from the server. Colour settings are kept as Gson JSON,
 * because ColorSettings is not Serializable.
 */
@DatabaseTable
public class Club {

    /**
     * Assigned rather than generated, so it must be set before the row is saved.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String city;

    @DatabaseField
    private String address;

    @DatabaseField
    private String email;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String description;

    @DatabaseField
    private String workingHours;

    @DatabaseField
    private String virtualTourUrl;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private int position;

    /**
     * Marks the user's default club; nothing here stops several rows from having it set.
     */
    @DatabaseField
    private boolean defaultUserClub;

    /**
     * Offset from UTC in milliseconds.
     */
    @DatabaseField
    private int timeZone;

    @DatabaseField
    private String logo;

    /**
     * JSON text of a ColorSettings, or null for none; read and write it through the typed
     * accessors.
     */
    @DatabaseField
    private String colorSettings;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getVirtualTourUrl() {
        return virtualTourUrl;
    }

    public void setVirtualTourUrl(String virtualTourUrl) {
        this.virtualTourUrl = virtualTourUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDefaultUserClub() {
        return defaultUserClub;
    }

    public void setDefaultUserClub(boolean defaultUserClub) {
        this.defaultUserClub = defaultUserClub;
    }

    /**
     * Raw millisecond offset; for example, 10800000 means three hours east of UTC.
     */
    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Fixed-offset zone of the club; id-only placeholder clubs get UTC.
     */
    public DateTimeZone getDateTimeZone() {
        // forOffsetMillis builds a fixed zone, so daylight-saving changes never apply. An offset
        // of 10800000 gives +03:00. Joda throws IllegalArgumentException for offsets of 24 hours
        // or more either way.
        return DateTimeZone.forOffsetMillis(timeZone);
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ColorSettings getColorSettings() {
        // Parses a new ColorSettings on each call, so edits to the returned object are not kept
        // until they are passed to setColorSettings.
        return colorSettings != null ? new Gson().fromJson(colorSettings, ColorSettings.class) : null;
    }

    public void setColorSettings(ColorSettings colorSettings) {
        // Serialises at once; null clears the column instead of storing a JSON null.
        this.colorSettings = colorSettings != null ? new Gson().toJson(colorSettings) : null;
    }
}
