/*
 * Sends app views, timings and events to Google Analytics through one shared static tracker. init
 * must run before createTracker, because the tracker comes from the instance that init stores.
 * Until createTracker has run, each send method does nothing.
 */
package com.jalderix.lo;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

    static private GoogleAnalytics ga;
    static private Tracker tracker;

    static public void init(Context ctx) {
        ga = GoogleAnalytics.getInstance(ctx);
    }

    static public void createTracker(String id) {
        tracker = ga.getTracker(id);
    }

    static public void sendAppView(String id) {
        if (tracker != null) {
            // The screen name is set on the tracker itself, so hits sent later also carry it until
            // it is set again.
            tracker.set("&cd", id);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    static public void sendTiming(String cat, long time, String name, String label) {
        if (tracker != null) {
            tracker.send(MapBuilder.createTiming(cat, time, name, label).build());
        }
    }

    static public void sendEvent(String cat, String action, String label, long value) {
        if (tracker != null) {
            tracker.send(MapBuilder.createEvent(cat, action, label, value).build());
        }
    }
}
