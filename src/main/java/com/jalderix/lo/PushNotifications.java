package com.jalderix.lo;

/**
 * Holds the state of pushes for the engine: whether the app was opened from a push, with its data,
 * and the callback that received pushes are handed to as "onPushReceived".
 */
public class PushNotifications {

    private static final PushNotifications instance = new PushNotifications();

    private boolean pushOpenedFlag;
    private String pushOpenedData;

    private Bridge bridge;
    private int callbackId;

    public static PushNotifications getInstance() {
        return instance;
    }

    public synchronized void setPushOpenedFlag(boolean flag) {
        pushOpenedFlag = flag;
    }

    public synchronized boolean getPushOpenedFlag() {
        return pushOpenedFlag;
    }

    public synchronized void setPushOpenedData(String data) {
        pushOpenedData = data;
    }

    public synchronized String getPushOpenedData() {
        return pushOpenedData;
    }

    public synchronized void setCallback(Bridge bridge, int callbackId) {
        this.bridge = bridge;
        this.callbackId = callbackId;
    }

    /**
     * Does nothing until the engine has set its callback.
     */
    public synchronized void handlePush(String data) {
        if (bridge != null) {
            bridge.beginAsyncCallback(callbackId, new Object[] {"onPushReceived", data, pushOpenedFlag});
        }
    }
}
