// Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * A point in degrees. Also read by android-maps-utils (SphericalUtil) through the two fields.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
