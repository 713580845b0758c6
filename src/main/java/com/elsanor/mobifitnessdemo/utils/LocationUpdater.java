package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Listens to the GPS and network location providers from construction until stopUpdates. Every
 * fix goes to the listener; if none arrives in time, or no provider is enabled, the listener is
 * told that the update failed. All callbacks arrive on the main thread, never from within the
 * constructor. The caller must hold the location permission.
 */
public class LocationUpdater {

    private static final long TIMEOUT = 30 * 1000;
    /**
     * Without an enabled provider the failure still comes later, after the caller has finished
     * setting up (e.g. shown its progress dialog).
     */
    private static final long NO_PROVIDER_TIMEOUT = 1000;

    private final LocationManager mLocationManager;
    private final AppLocationListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            mListener.onLocationUpdateFailed();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mListener.onLocationObtained(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationUpdater(Context context, AppLocationListener listener) {
        mListener = listener;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
                requested = true;
            }
        }
        mHandler.postDelayed(mTimeoutTask, requested ? TIMEOUT : NO_PROVIDER_TIMEOUT);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mTimeoutTask);
        mLocationManager.removeUpdates(mLocationListener);
    }

    public interface AppLocationListener {
        void onLocationObtained(Location location);

        void onLocationUpdateFailed();
    }
}
