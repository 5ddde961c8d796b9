/*
 * Tests the window services that Bridge offers the engine: screen size, restored state, fullscreen
 * flag, orientation and render mode. Each is checked against a Robolectric LoActivity, and a
 * recreated activity is used for the restored state.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The window services that the engine asks of the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void windowServices() {
        ActivityController<LoActivity> controller = Robolectric.buildActivity(LoActivity.class).setup();
        LoActivity activity = controller.get();
        Bridge bridge = activity.getView().getBridge();

        // Under the test's default display the bridge reports 320 by 470.
        assertArrayEquals(new int[] {320, 470}, bridge.getScreenSize());
        // isRestored gives {0} on a first launch and {1} after recreate, in line with LoActivity's
        // savedInstanceState check.
        assertArrayEquals(new int[] {0}, bridge.isRestored());

        bridge.setFullscreen(true);
        // The main looper is idled before the window flags are read, while the render mode is
        // checked right after setRenderMode.
        ShadowLooper.idleMainLooper();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                     activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bridge.setFullscreen(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bridge.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        bridge.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.getView().getRenderMode());

        // recreate passes saved state to the new activity, so its bridge reports restored.
        LoActivity recreated = controller.recreate().get();
        assertArrayEquals(new int[] {1}, recreated.getView().getBridge().isRestored());
    }
}
