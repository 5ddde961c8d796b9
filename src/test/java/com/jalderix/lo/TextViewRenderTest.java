/*
 * Calls TextViewRender from a separate thread, as the engine does. Meanwhile the test thread keeps
 * running the main looper so the layout work posted there can finish. The sizes of the returned
 * pictures are checked once the thread ends.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * HTML laid out on the UI thread for the engine, which waits on another thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewRenderTest {

    @Test
    public void rendersHtmlAtTheLaidOutSize() throws Exception {
        final TextViewRender render = Robolectric.buildActivity(LoActivity.class).setup().get()
            .getView().getBridge().getTextViewRender();
        // Results leave the thread through an array, since the anonymous Runnable can only use
        // final locals.
        final PictureWrapper[] out = new PictureWrapper[2];
        Thread engine = new Thread(new Runnable() {
                public void run() {
                    out[0] = render.renderHtml("<b>Gate 12</b><br>Boarding", 200, 0xFF000000, 0xFFFFFFFF, 16, null, 1.0);
                    out[1] = render.renderHtmlWithShadow("Gate 12", 150, 0xFF000000, 0, 16, null, 1.0,
                                                         2f, 1f, 1f, 0xFF000000, Gravity.CENTER);
                }
            });
        engine.start();
        // Joining with a 10 ms timeout between idles keeps the main looper drained until the
        // thread ends.
        while (engine.isAlive()) {
            ShadowLooper.idleMainLooper();
            engine.join(10);
        }

        // The width is the one asked for; the height comes from layout and matches the picture's
        // own.
        assertEquals(200, out[0].getWidth());
        assertEquals(out[0].getHeight(), out[0].getPicture().getHeight());
        assertEquals(150, out[1].getWidth());
        assertTrue(out[1].getHeight() > 0);
        // Two lines stand higher than one.
        assertTrue(out[0].getHeight() > out[1].getHeight());
    }
}
