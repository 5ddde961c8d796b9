/*
 * Drives BGService through BGServiceConnection under Robolectric. The service is created and
 * started by hand, then its binder is registered for bindService. Configuration, geofences and
 * mocked locations are then sent as messages, and the main looper is idled after each send so the
 * service handles them. Results are read as notifications from the shadow NotificationManager.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalderix.elion.bgservice.BGService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The background geofence service, driven through BGServiceConnection.
 */
@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {

    // Tallinn airport and the harbour, a few kilometres apart.
    private static final double[] AIRPORT = {59.4133, 24.8328};
    private static final double[] HARBOUR = {59.4445, 24.7640};
    /**
     * Far from both geofences: the airport's 500 m radius and the harbour's 300 m radius set in
     * setGeofences.
     */
    private static final double[] AWAY = {59.0, 24.0};

    private LoActivity activity;
    private BGServiceConnection connection;
    private Intent started;

    @Before
    public void startAndBind() throws Exception {
        activity = Robolectric.buildActivity(LoActivity.class).setup().get();
        // Callback id 7 is the id under which the connection's engine log line "callback 7
        // [onConnected]" is awaited.
        connection = new BGServiceConnection(activity.getView().getBridge(), 7);
        connection.start();
        started = shadowOf(activity).getNextStartedService();

        // Robolectric does not run services by itself: the test creates the started one and hands
        // its binder to bindService.
        ServiceController<BGService> service = Robolectric.buildService(BGService.class, started).create().startCommand(0, 1);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(activity, BGService.class), service.get().onBind(started));

        connection.bind();
        // Idling delivers the bind result, so the connected callback can be logged.
        ShadowLooper.idleMainLooper();
        EngineLog.await("callback 7 [onConnected]");
    }

    @Test
    public void enteringAGeofenceShowsItsTextOnce() throws Exception {
        connection.sendMessage(new String[] {"airport", "Welcome to the airport", "harbour", "Welcome to the harbour"});
        setGeofences(-1);
        // AWAY, then AIRPORT twice: the second point enters the airport, and the third is inside
        // with the previous point also inside, so exactly one notification is shown.
        mock(AWAY, AIRPORT, AIRPORT);

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Welcome to the airport", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // notifyEntered uses the application label as the title, so the test expects the label of
        // the app under test.
        assertEquals("Tallinn Airport", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void removedOrLapsedGeofencesShowNothing() throws Exception {
        connection.sendMessage(new String[] {"airport", "A", "harbour", "H"});
        setGeofences(-1);
        // Only the airport is removed, so entering it after AWAY shows nothing.
        connection.removeGeofence("airport");
        mock(AWAY, AIRPORT);
        assertEquals(0, notifications().size());

        // With every geofence removed, entering the harbour shows nothing either.
        connection.removeGeofences();
        mock(AWAY, HARBOUR);
        assertEquals(0, notifications().size());

        setGeofences(1000);
        // Advancing the clock by 2 s passes listTime + 1000 ms, so both new geofences are skipped
        // as expired.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        mock(AWAY, AIRPORT, AWAY, HARBOUR);
        assertEquals(0, notifications().size());
    }

    @Test
    public void locationsFromTheLocationManagerAreCheckedAndOddMessagesKeepPairs() throws Exception {
        // The odd-length array leaves "harbour" without text, so entering the harbour shows
        // nothing and only the airport's "A" is shown.
        connection.sendMessage(new String[] {"airport", "A", "harbour"});
        setGeofences(-1);

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (double[] point : new double[][] {AWAY, HARBOUR, AWAY, AIRPORT}) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(point[0]);
            l.setLongitude(point[1]);
            shadowOf(lm).simulateLocation(l);
            // Each simulated location is delivered to the service's listener before the next one,
            // so the previous location chains through AWAY, HARBOUR, AWAY and AIRPORT.
            ShadowLooper.idleMainLooper();
        }

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("A", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void unbindTwiceIsHarmlessAndStopStopsTheService() {
        connection.unbind();
        connection.unbind();
        // Two unbind calls record only one unbound connection.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        connection.stop();
        assertEquals(started, shadowOf(activity).getNextStoppedService());
        // stop stops the started intent once, with no further stop recorded.
        assertNull(shadowOf(activity).getNextStoppedService());
    }

    private void setGeofences(long expires) throws Exception {
        GeofenceList list = connection.createGeofenceList();
        list.addGeofence(AIRPORT[0], AIRPORT[1], 500, "airport", expires);
        list.addGeofence(HARBOUR[0], HARBOUR[1], 300, "harbour", expires);
        connection.setGeofences(list);
        ShadowLooper.idleMainLooper();
    }

    private void mock(double[]... points) throws Exception {
        // Flattens the points into latitude and longitude pairs, the layout that the
        // MOCK_LOCATIONS handler reads.
        double[] values = new double[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            values[i * 2] = points[i][0];
            values[i * 2 + 1] = points[i][1];
        }
        connection.setMockLocations(values);
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
