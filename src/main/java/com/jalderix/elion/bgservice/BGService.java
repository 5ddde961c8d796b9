/*
 * Keeps a configuration bundle and a list of geofence bundles, both sent over a Messenger, and
 * checks each location against that list. Locations come from every enabled provider once
 * onStartCommand has run, or as a mocked array of latitude and longitude pairs. Checking one
 * location against another runs through checkLocation, which compares the new location with the
 * previous one so that only a crossing from outside to inside counts. Each crossing shows a
 * notification whose text is looked up in the configuration. The Handler and the location updates
 * are both set up on the service's main thread, so all shared fields are read and written on that
 * looper.
 */
package com.jalderix.elion.bgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.SystemClock;

import com.jalderix.lo.BGServiceConnection;

import java.util.ArrayList;

/**
 * Background geofence service. The app sends it a configuration and geofences through the
 * Messenger that BGServiceConnection binds to. Each location, from LocationManager or mocked, is
 * checked against the geofences; entering one shows a notification whose text is the
 * configuration's string under the geofence's id.
 */
public class BGService extends Service {

    /**
     * Maps a geofence id to the notification text for entering it; a CONFIG_BUNDLE message
     * replaces the whole bundle instead of merging into it.
     */
    private Bundle config = new Bundle();
    /**
     * Each element is a Bundle with "id", "latitude", "longitude", "radius" in metres and
     * "expires" in milliseconds.
     */
    private ArrayList<Parcelable> geofences = new ArrayList<Parcelable>();
    // When the geofence list arrived. A geofence's "expires" counts from here, -1 for never.
    private long listTime;
    // The location checked before, or null.
    private double[] previous;

    private final Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                switch (msg.what) {
                case BGServiceConnection.CONFIG_BUNDLE:
                    config = data;
                    break;
                case BGServiceConnection.GEOFENCE_LIST:
                    // The class loader must be set before the nested Bundles are unparcelled from
                    // the message data.
                    data.setClassLoader(getClassLoader());
                    geofences = data.getParcelableArrayList("geofences");
                    // One timestamp serves the whole list, so every geofence in it starts its
                    // expiry at the same moment.
                    listTime = SystemClock.elapsedRealtime();
                    break;
                case BGServiceConnection.REMOVE_GEOFENCES:
                    geofences.clear();
                    break;
                case BGServiceConnection.REMOVE_GEOFENCE:
                    String id = data.getString("id");
                    // Iterates backwards so that removing an element does not shift elements that
                    // have not been visited yet, and every geofence with the id is removed. For
                    // ids [a, b, a], removing a drops index 2, keeps index 1 and drops index 0.
                    for (int i = geofences.size() - 1; i >= 0; i--) {
                        if (((Bundle) geofences.get(i)).getString("id").equals(id)) {
                            geofences.remove(i);
                        }
                    }
                    break;
                case BGServiceConnection.MOCK_LOCATIONS:
                    double[] values = data.getDoubleArray("values");
                    // Values are read as latitude and longitude pairs, and a trailing unpaired
                    // value is ignored. With 5 values, the pairs at 0 and 2 are checked and index
                    // 4 is skipped.
                    for (int i = 0; i + 1 < values.length; i += 2) {
                        // The points are checked in order, so each point is the previous location
                        // for the next one.
                        checkLocation(values[i], values[i + 1]);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        });

    private final LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                checkLocation(location.getLatitude(), location.getLongitude());
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registers on each enabled provider with a minimum time of 0 and a minimum distance of 0,
        // so every update reaches checkLocation.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getProviders(true)) {
            lm.requestLocationUpdates(provider, 0, 0, locationListener);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Reports a geofence only on entry, meaning the location is inside it and the previous
     * location was not, or there was no previous location.
     */
    private void checkLocation(double lat, double lon) {
        long now = SystemClock.elapsedRealtime();
        for (Parcelable p : geofences) {
            Bundle g = (Bundle) p;
            long expires = g.getLong("expires");
            // Expiry counts from listTime. With listTime 10000 and expires 1000, the geofence is
            // still checked at now = 11000 and is skipped from 11001 onwards.
            if (expires != -1 && now > listTime + expires) {
                continue;
            }
            if (isInside(g, lat, lon) && (previous == null || !isInside(g, previous[0], previous[1]))) {
                notifyEntered(g.getString("id"));
            }
        }
        // Updated after all geofences are checked, even when the list is empty, so the next check
        // compares against this point.
        previous = new double[] {lat, lon};
    }

    /**
     * Location.distanceBetween gives the distance in metres, and a point exactly on the radius
     * counts as inside.
     */
    private static boolean isInside(Bundle geofence, double lat, double lon) {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.getDouble("latitude"), geofence.getDouble("longitude"), lat, lon, distance);
        return distance[0] <= geofence.getDouble("radius");
    }

    private void notifyEntered(String id) {
        String text = config.getString(id);
        // A geofence with no text in the configuration shows nothing.
        if (text == null) {
            return;
        }

        // Uses the id's hashCode as the notification id, so entering the same geofence again
        // replaces its notification instead of adding another. Auto-cancel removes the
        // notification when it is tapped.
        Notification notification = new Notification.Builder(this)
            .setSmallIcon(getApplicationInfo().icon)
            .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
            .setContentText(text)
            .setAutoCancel(true)
            .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id.hashCode(), notification);
    }
}
