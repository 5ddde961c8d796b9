/*
 * Sends Parse push broadcasts to the app's own package so that PushReceiver, declared in the
 * manifest, receives them. It checks what follows: notifications counted through the shadow
 * NotificationManager, the engine callback set with setCallback, and the activity started when a
 * push is opened.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pushes through Parse's broadcasts to PushReceiver, as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushesAreShownOncePerHashAndHandedToTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        Bridge bridge = Robolectric.buildActivity(LoActivity.class).setup().get().getView().getBridge();
        // Callback id 3 is the one in the expected lines below.
        bridge.getNotifications().setCallback(bridge, 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        String first = "{\"alert\":\"Gate changed\",\"push_hash\":\"h1\"}";
        push(app, "com.parse.push.intent.RECEIVE", first);
        // Each received push reaches the engine with its JSON and false.
        EngineLog.await("callback 3 [onPushReceived, " + first + ", false]");
        assertEquals(1, shadowOf(nm).size());

        String again = "{\"alert\":\"Gate changed again\",\"push_hash\":\"h1\"}";
        push(app, "com.parse.push.intent.RECEIVE", again);
        EngineLog.await("callback 3 [onPushReceived, " + again + ", false]");
        // The repeated push_hash h1 posts no second notification, though the engine still gets the
        // push.
        assertEquals(1, shadowOf(nm).size());

        push(app, "com.parse.push.intent.RECEIVE", "{\"alert\":\"Boarding\",\"push_hash\":\"h2\"}");
        // A new hash adds a second notification.
        assertEquals(2, shadowOf(nm).size());

        // Opening a push stores its data in Notifications and starts LoActivity.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from outside an activity.
        push(app, "com.parse.push.intent.OPEN", first);
        assertTrue(bridge.getNotifications().getPushOpenedFlag());
        assertEquals(first, bridge.getNotifications().getPushOpenedData());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dataThatIsNotJsonShowsNoNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Data that is not JSON throws out of the receiver, and no notification is posted.
        assertThrows(RuntimeException.class, () -> push(app, "com.parse.push.intent.RECEIVE", "not json"));
        assertEquals(0, shadowOf(nm).size());
    }

    private static void push(Context context, String action, String data) {
        // setPackage limits the broadcast to this app, and idling the main looper runs the
        // receiver before the caller's assertions.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("com.parse.Data", data));
        ShadowLooper.idleMainLooper();
    }
}
