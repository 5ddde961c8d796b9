package com.jalderix.lo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationWrapper {

    private final LocationManager locationManager;

    public LocationWrapper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns {latitude, longitude, accuracy} of the newest last known location of the enabled
     * providers, or null when none is known.
     */
    public double[] getLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                newest = l;
            }
        }

        if (newest == null) {
            return null;
        }
        return new double[] {newest.getLatitude(), newest.getLongitude(), newest.getAccuracy()};
    }
}
