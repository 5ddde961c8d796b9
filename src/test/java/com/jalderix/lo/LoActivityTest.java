/*
 * Runs LoActivity from the launch intent through its whole lifecycle. At each step it checks the
 * lines the engine logs: init, resume and the visible area on start, a touch, a key, the back key,
 * a rotation, pause and destroy, and finally restore when a new activity is set up with the saved
 * state.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The app starts in its host, and its lifecycle and input reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LoActivityTest {

    @Test
    public void startsAsLauncherAndHandsLifecycleAndInputToEngine() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent resolves to LoActivity, as the manifest declares.
        assertEquals(LoActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<LoActivity> controller = Robolectric.buildActivity(LoActivity.class, launch).setup();
        LoActivity activity = controller.get();
        // visibleAreaChanged logs left, top, width and height; the landscape change below swaps
        // the last two.
        assertEquals(Arrays.asList("init", "resume", "visibleAreaChanged 0 0 320 470"), EngineLog.lines());

        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        activity.getView().dispatchTouchEvent(touch);
        // The source is taken from the event itself, so the expected line matches whatever
        // Robolectric sets.
        EngineLog.await("touchEvent 1 " + touch.getSource() + " 0 0 10 20");
        activity.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // KEYCODE_A is 29 and arrives with its character.
        EngineLog.await("keyDown 29 0 a");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back press reaches the engine as backEvent and leaves the activity running.
        EngineLog.await("backEvent");
        assertFalse(activity.isFinishing());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        EngineLog.await("visibleAreaChanged 0 0 470 320");

        Bundle saved = new Bundle();
        controller.pause();
        EngineLog.await("pause");
        // saveInstanceState fills the bundle that the new activity is set up with below.
        controller.saveInstanceState(saved).stop().destroy();
        EngineLog.await("destroy");
        // A late resume reaching the destroyed activity's bridge must not call the freed engine.
        int count = EngineLog.lines().size();
        activity.getView().getBridge().callResume();
        assertEquals(count, EngineLog.lines().size());

        // Setting up with the saved bundle makes the new activity log restore.
        Robolectric.buildActivity(LoActivity.class, launch).setup(saved);
        EngineLog.await("restore");
    }
}
