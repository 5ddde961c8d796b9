/*
 * Drives VideoPlayer through Robolectric's MediaPlayer shadow, where every source reports 3000 ms
 * and calls in the wrong state behave as on a device. Return values show whether each call
 * succeeded. Completion, preparation and errors reach the engine as "callback <id> [...]" lines,
 * with the id from createInstance's second argument.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * Video from a file or an asset. Robolectric's player stands in for the decoder: every
 * source is three seconds long.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private LoActivity activity;
    private Bridge bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LoActivity.class).setup().get();
        bridge = activity.getView().getBridge();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                    // A duration of 3000 ms and a preparation delay of 0.
                    return new ShadowMediaPlayer.MediaInfo(3000, 0);
                }
            });
        // Calls in a wrong state throw or report an error, as on a device.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
                public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                    shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                }
            });
    }

    @Test
    public void playsAFileAndReportsItsEvents() {
        VideoPlayer player = VideoPlayer.createInstance(1, 11, bridge);
        assertTrue(player.open("/sdcard/arrivals.mp4"));
        assertTrue(player.prepare());
        assertEquals(3000, player.getLength());

        assertTrue(player.play());
        assertTrue(player.isPlaying());
        assertTrue(player.pause());
        assertFalse(player.isPlaying());
        // The seek completes only when the main looper runs.
        player.setPosition(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, player.getPosition());

        assertTrue(player.play());
        // Advancing the clock by three seconds plays from 1000 ms past the 3000 ms end, which
        // fires completion.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        EngineLog.await("callback 11 [onCompletion]");
        assertTrue(player.stop());
        player.cleanup();
    }

    @Test
    public void preparesAnAssetAsynchronously() {
        VideoPlayer player = VideoPlayer.createInstance(1, 12, bridge);
        // The asset is an image, but the shadow player accepts any source it can open.
        assertTrue(player.openResource("redblue.png", new AssetLoaderBackend(activity.getAssets())));
        assertTrue(player.prepareAsync());
        ShadowLooper.idleMainLooper();
        EngineLog.await("callback 12 [onPrepared]");
        assertTrue(player.play());
    }

    @Test
    public void wrongStatesGiveFalseOrZeroAndErrorsReachTheEngine() {
        VideoPlayer player = VideoPlayer.createInstance(1, 13, bridge);
        // A missing asset fails to open, and preparing with nothing opened fails too.
        assertFalse(player.openResource("missing.mp4", new AssetLoaderBackend(activity.getAssets())));
        assertFalse(player.prepareAsync());

        assertTrue(player.open("/sdcard/arrivals.mp4"));
        // A second open on an already opened player returns false.
        assertFalse(player.open("/sdcard/departures.mp4"));
        assertTrue(player.prepare());
        assertTrue(player.play());
        assertTrue(player.stop());
        // Starting a stopped player is an error that the player reports to its listener.
        player.play();
        ShadowLooper.idleMainLooper();
        EngineLog.await("callback 13 [onError]");

        player.cleanup();
        // After cleanup the queries return 0 and false instead of throwing.
        assertEquals(0, player.getLength());
        assertEquals(0, player.getPosition());
        assertFalse(player.isPlaying());
    }
}
