/*
 * Tests BitmapUtil on small ARGB_8888 bitmaps, checking pixels at the edges of each operation's
 * target rectangle. It covers slicing with bounds checks, overlaying at an offset, drawing a
 * recorded Picture into an existing bitmap, and saving by numeric format code.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Slicing, overlaying, drawing pictures into and saving bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Test
    public void slicesOverlaysAndDrawsPictures() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        src.setPixel(2, 1, Color.RED);
        // A 2 by 2 slice starting at (2, 1) puts the red source pixel (2, 1) at (0, 0).
        Bitmap slice = BitmapUtil.sliceBitmap(src, 2, 1, 2, 2);
        assertEquals(2, slice.getWidth());
        assertTrue(slice.isMutable());
        assertEquals(Color.RED, slice.getPixel(0, 0));
        // Starting at (3, 3) with size 2 would need pixels up to index 4 in a 4 by 4 bitmap, so
        // the slice is null.
        assertNull(BitmapUtil.sliceBitmap(src, 3, 3, 2, 2));

        Bitmap base = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.WHITE);
        Bitmap top = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        // The 2 by 2 red top placed at (1, 2) covers x 1 to 2 and y 2 to 3, so (0, 2) and (3, 3)
        // stay white.
        Bitmap overlaid = BitmapUtil.overlayBitmap(base, top, 1, 2);
        assertEquals(Color.WHITE, overlaid.getPixel(0, 2));
        assertEquals(Color.RED, overlaid.getPixel(1, 2));
        assertEquals(Color.RED, overlaid.getPixel(2, 3));
        assertEquals(Color.WHITE, overlaid.getPixel(3, 3));

        Picture picture = new Picture();
        Canvas c = picture.beginRecording(2, 2);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        c.drawRect(0, 0, 2, 2, paint);
        picture.endRecording();
        // The 2 by 2 blue picture drawn at (1, 1) covers (1, 1) to (2, 2) of base, and (0, 0) and
        // (3, 3) are left white.
        BitmapUtil.renderPictureToBitmap(new PictureWrapper(picture, 2, 2), base, 1, 1);
        assertEquals(Color.WHITE, base.getPixel(0, 0));
        assertEquals(Color.BLUE, base.getPixel(1, 1));
        assertEquals(Color.BLUE, base.getPixel(2, 2));
        assertEquals(Color.WHITE, base.getPixel(3, 3));
    }

    @Test
    public void savesJpegAndPngAndRefusesOtherFormats() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        // The temporary file is deleted and recreated as a directory to get a fresh, uniquely
        // named folder.
        File dir = File.createTempFile("bitmaps", "");
        dir.delete();
        dir.mkdirs();

        File jpeg = new File(dir, "a.jpg");
        // Format code 1 writes JPEG, 2 writes PNG and 3 is refused.
        assertTrue(BitmapUtil.saveBitmap(bmp, jpeg.getPath(), 1));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding with the options fills outMimeType and outWidth, which show the format actually
        // written.
        BitmapFactory.decodeFile(jpeg.getPath(), opts);
        assertEquals("image/jpeg", opts.outMimeType);
        assertEquals(4, opts.outWidth);

        File png = new File(dir, "a.png");
        assertTrue(BitmapUtil.saveBitmap(bmp, png.getPath(), 2));
        Bitmap read = BitmapFactory.decodeFile(png.getPath(), opts);
        assertEquals("image/png", opts.outMimeType);
        assertEquals(Color.BLUE, read.getPixel(3, 1));

        File other = new File(dir, "a.bmp");
        assertFalse(BitmapUtil.saveBitmap(bmp, other.getPath(), 3));
        // A refused format still leaves an empty file behind, and saveBitmap returns false.
        assertTrue(other.exists());
        assertEquals(0, other.length());
    }
}
