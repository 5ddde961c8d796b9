/*
 * Starts, binds and messages a background service whose class is loaded by name. start creates the
 * intent that bind and stop reuse, so it must run first. After the service connects, its Messenger
 * is kept, and each send method packs its data into a Bundle tagged with one of the message codes
 * here. Connects and disconnects are reported to native code through the bridge, under one
 * callback id, as "onConnected" and "onDisconnected".
 */
package com.jalderix.lo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class BGServiceConnection {

    // Message types:
    static public final int CONFIG_BUNDLE = 1;
    static public final int GEOFENCE_LIST = 2;
    static public final int REMOVE_GEOFENCES = 3;
    static public final int REMOVE_GEOFENCE = 4;
    static public final int MOCK_LOCATIONS = 5;

    private LoActivity activity;
    private Bridge bridge;
    private Intent intent;

    /**
     * True while a binding is registered. Because unbind checks it, a second unbind call does
     * nothing.
     */
    private boolean bound;

    /**
     * Id the native side gave this connection; every connection callback goes back under it.
     */
    private int callbackId;

    private Messenger messenger = null;

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
            bound = true;

            // onServiceConnected runs on the main thread, and beginAsyncCallback moves the report
            // to the view's GL thread.
            bridge.beginAsyncCallback(callbackId, new Object[] {"onConnected"});
        }

        public void onServiceDisconnected(ComponentName className) {
            // The send methods need a connected messenger. From a disconnect until the next
            // connect it is null. The binding stays registered, so bound stays set for unbind.
            messenger = null;

            bridge.beginAsyncCallback(callbackId, new Object[] {"onDisconnected"});
        }
    };

    public BGServiceConnection(Bridge bridge, int callbackId) {
        this.bridge = bridge;
        this.activity = bridge.getActivity();

        this.callbackId = callbackId;
    }

    /**
     * Throws ClassNotFoundException if the service class is not in the app, and then the intent
     * stays null.
     */
    public void start() throws Exception {
        // This names the background service class.
        Class serviceClass = Class.forName("com.jalderix.elion.bgservice.BGService");

        intent = new Intent(activity, serviceClass);
        activity.startService(intent);
    }

    public void stop() {
        // A service that is both started and bound only stops once it is unbound, so the binding
        // is released before stopService.
        unbind();

        // intent is null if start never ran or failed, and then there is nothing to stop.
        if (intent != null) {
            activity.stopService(intent);
        }
    }

    public void bind() {
        // bindService returns false when the service cannot be bound, and bound keeps that result.
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }

    public GeofenceList createGeofenceList() {
        return new GeofenceList();
    }

    public void setGeofences(GeofenceList gfl) throws RemoteException {
        Message msg = Message.obtain(null, GEOFENCE_LIST, 0, 0);
        Bundle b = new Bundle();
        // Each entry is a Bundle made by GeofenceList.addGeofence, and the whole list goes in one
        // message.
        b.putParcelableArrayList("geofences", gfl.list);
        msg.setData(b);

        // Needs a connected service, since messenger is null before onServiceConnected and after a
        // disconnect.
        messenger.send(msg);
    }

    public void removeGeofences() throws RemoteException {
        Message msg = Message.obtain(null, REMOVE_GEOFENCES, 0, 0);
        messenger.send(msg);
    }

    public void removeGeofence(String rid) throws RemoteException {
        Message msg = Message.obtain(null, REMOVE_GEOFENCE, 0, 0);
        Bundle b = new Bundle();
        b.putString("id", rid);
        msg.setData(b);

        messenger.send(msg);
    }

    public void sendMessage(String[] stringList) throws RemoteException {
        Bundle b = new Bundle();
        // Reads the array as key, value pairs. For example, {"a","1","b","2","c"} puts a=1 and
        // b=2, and the trailing "c" is skipped because i + 1 < length fails.
        for (int i = 0; i + 1 < stringList.length; i += 2) {
            b.putString(stringList[i], stringList[i+1]);
        }

        Message msg = Message.obtain(null, CONFIG_BUNDLE, 0, 0); 
        msg.setData(b);
        
        messenger.send(msg);
    }

    public void setMockLocations(double[] data) throws RemoteException {
        Bundle b = new Bundle();
        // The flat array goes under "values" as it is; how its numbers are grouped is left to the
        // receiver.
        b.putDoubleArray("values", data);

        Message msg = Message.obtain(null, MOCK_LOCATIONS, 0, 0);
        msg.setData(b);

        messenger.send(msg);
    }
}
