// Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; only its position is used.
 */
public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
