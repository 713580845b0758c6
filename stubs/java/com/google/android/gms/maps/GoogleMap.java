// Stand-in for the Google Maps Android API (not served by any registry): only the members this app calls.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, the last camera move and the info-window adapter. No tiles are drawn: an
 * opened info window is shown in the middle of the map's plain view.
 */
public final class GoogleMap {
    private final FrameLayout mView;
    final List<Marker> mMarkers = new ArrayList<>();
    CameraUpdate mCamera;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(FrameLayout view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * The adapter's window, or else its contents, replaces any open window. Without an adapter
     * nothing is shown.
     */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow();
        if (mInfoWindowAdapter == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window != null) {
            mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mInfoWindowMarker = marker;
            mInfoWindow = window;
        }
    }

    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        if (marker == mInfoWindowMarker) {
            hideInfoWindow();
        }
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
            mInfoWindow = null;
            mInfoWindowMarker = null;
        }
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
