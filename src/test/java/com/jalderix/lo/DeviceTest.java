/*
 * Checks the device services that the bridge gives the engine, each against Robolectric's shadow
 * of the matching system service: the vibrator, the input method manager, activity resolution for
 * ACTION_VIEW, and the location manager's last known locations. Text typed through the view's
 * input connection reaches the engine as keyDown lines read with EngineLog.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Vibration, the soft keyboard, opening a URL and the current location, through the
 * started app's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private LoActivity activity;
    private Bridge bridge;

    @Before
    public void start() {
        // Key events from the input method reach only a window that has focus.
        activity = Robolectric.buildActivity(LoActivity.class).setup().windowFocusChanged(true).get();
        bridge = activity.getView().getBridge();
    }

    @Test
    public void vibrates() {
        // The 200 ms duration is read back from the shadow vibrator.
        bridge.getVibra().vibrate(200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void keyboardShowsHidesAndTypesToTheEngine() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // show and hide take effect only after the main looper runs, hence the idle after each.
        bridge.getKeyboard().show();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        bridge.getKeyboard().hide();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The test takes the view's input connection, the one an input method would get.
        InputConnection ic = activity.getView().onCreateInputConnection(new EditorInfo());
        // A single character arrives with its key code, 52 for KEYCODE_X; longer text arrives with
        // key code 0 and the whole string.
        ic.commitText("x", 1);
        EngineLog.await("keyDown 52 0 x");
        ic.commitText("Tere", 1);
        EngineLog.await("keyDown 0 0 Tere");
    }

    @Test
    public void opensAUrlOnlyWhenAnAppTakesIt() {
        String url = "https://localhost/flights";
        // With no app for https ACTION_VIEW, openUrl returns false and starts nothing.
        assertFalse(bridge.getIntentManager().openUrl(url));

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        StandInProvider.installApp(activity, filter);

        assertTrue(bridge.getIntentManager().openUrl(url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent carries the URL as its data.
        assertEquals(url, started.getDataString());
    }

    @Test
    public void locationIsTheNewestKnownOne() throws Exception {
        // With no last known location from any provider the result is null.
        assertNull(bridge.getLocationWrapper().getLocation());

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS fix at time 2000 with 5 m accuracy, network fix at time 1000 with 50 m.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 59.41, 24.83, 5f, 2000));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 59.44, 24.75, 50f, 1000));

        // The newer GPS fix is returned as latitude, longitude and accuracy.
        assertArrayEquals(new double[] {59.41, 24.83, 5.0}, bridge.getLocationWrapper().getLocation(), 1e-9);
    }

    /**
     * Sets only the fields that the location wrapper returns or compares.
     */
    private static Location location(String provider, double lat, double lon, float accuracy, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }
}
