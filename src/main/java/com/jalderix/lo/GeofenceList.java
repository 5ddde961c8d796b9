/*
 * Collects geofences as Bundles with the keys latitude, longitude, radius, id and expires, in the
 * list that BGServiceConnection.setGeofences sends to the service in one message.
 */
package com.jalderix.lo;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

class GeofenceList implements Serializable {

    ArrayList<Parcelable> list = new ArrayList<Parcelable>();

    public void addGeofence(double lat, double lon, double radius, String id, long expiration) {
        Bundle b = new Bundle();
        b.putDouble("latitude", lat);
        b.putDouble("longitude", lon);
        b.putDouble("radius", radius);
        b.putString("id", id);
        b.putLong("expires", expiration);

        list.add(b);
    }
}
