/*
 * Tests AssetLoaderBackend over the asset manager of a fully set-up LoActivity. It checks text,
 * bytes, bitmaps, fonts, existence checks and file descriptors. It also checks that a missing name
 * gives null or false rather than an exception.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Assets from the activity's asset manager (src/test/assets, packed by aapt).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetLoaderBackendTest {

    private AssetLoaderBackend assets;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume before its assets are used.
        assets = new AssetLoaderBackend(Robolectric.buildActivity(LoActivity.class).setup().get().getAssets());
    }

    @Test
    public void loadsEachKindOfAsset() throws Exception {
        // The trailing newline of the file is kept in the string.
        assertEquals("Tere, Tallinn!\n", assets.loadString("hello.txt"));
        assertArrayEquals("Tere, Tallinn!\n".getBytes("UTF-8"), assets.loadBytes("hello.txt"));
        assertTrue(assets.exists("hello.txt"));

        Bitmap bmp = assets.loadBitmap("redblue.png");
        // The PNG decodes as ARGB_8888, four pixels wide, with red at (0, 0) and blue at (3, 1).
        assertEquals(Bitmap.Config.ARGB_8888, bmp.getConfig());
        assertEquals(4, bmp.getWidth());
        assertEquals(Color.RED, bmp.getPixel(0, 0));
        assertEquals(Color.BLUE, bmp.getPixel(3, 1));

        assertNotNull(assets.loadFont("lydian.ttf"));

        // PNG is stored uncompressed, so it can be opened as a file descriptor.
        AssetFileDescriptor afd = assets.openFd("redblue.png");
        // The descriptor's length equals the byte count, so the descriptor covers exactly the
        // asset's bytes.
        assertEquals(assets.loadBytes("redblue.png").length, afd.getLength());
        afd.close();
    }

    @Test
    public void missingAssetsGiveNullOrFalse() {
        assertNull(assets.loadString("missing.txt"));
        assertNull(assets.loadBytes("missing.txt"));
        assertNull(assets.loadBitmap("missing.png"));
        assertNull(assets.loadFont("missing.ttf"));
        assertFalse(assets.exists("missing.txt"));
        // openFd on a missing name returns null instead of throwing.
        assertNull(assets.openFd("missing.png"));
    }
}
