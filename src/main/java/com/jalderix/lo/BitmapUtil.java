/*
 * Static helpers that cut, layer, draw into and save Bitmaps. The helpers that return a bitmap log
 * any Throwable and return null instead of throwing. saveBitmap returns false on failure.
 * renderPictureToBitmap draws only into mutable bitmaps and otherwise does nothing.
 */
package com.jalderix.lo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    static public Bitmap sliceBitmap(Bitmap bmp, int x, int y, int width, int height) {
        Bitmap copy = null;
        try {
            Bitmap subBmp = Bitmap.createBitmap(bmp, x, y, width, height);
            // createBitmap can return an immutable bitmap, or the source itself when the rectangle
            // covers all of it. The copy gives a separate, mutable bitmap in the source's config.
            copy = subBmp.copy(bmp.getConfig(), true);
        } catch (Throwable t) {
            Log.i("BitmapUtil", t.getMessage());
        }

        return copy;
    }

        // Order: base is on the bottom layer.
        static public Bitmap overlayBitmap(Bitmap base, Bitmap overlay, int offc, int offr) {
            Bitmap overlaid = null;
            try {
                // The result takes the base's size and config, so overlay pixels past the base's
                // edges are clipped. A 50x50 overlay at offc 80 on a 100x100 base shows only 20 of
                // its columns.
                overlaid = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());

                Canvas canvas = new Canvas(overlaid);

                canvas.drawBitmap(base, 0, 0, null);
                // offc is the x (column) offset and offr the y (row) offset of the overlay's
                // top-left corner.
                canvas.drawBitmap(overlay, offc, offr, null);
            } catch (Throwable t) {
                Log.i("BitmapUtil", t.getMessage());
            }

            return overlaid;
        }
        
    static public void renderPictureToBitmap(PictureWrapper pw, Bitmap bmp, int x, int y) {
        // Drawing on an immutable bitmap through a Canvas throws, so such bitmaps are left as they
        // are.
        if (bmp.isMutable()) {
            Canvas canvas = new Canvas(bmp);
            // The translation moves the picture's origin to (x, y) in the bitmap.
            canvas.translate(x, y);
            canvas.drawPicture(pw.getPicture());
        }
    }

    static public boolean saveBitmap(Bitmap bmp, String filename, int format) {
        FileOutputStream os = null;
        boolean ok;
        try {
            os = new FileOutputStream(filename);
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bmp.compress(getCompressionFormat(format), 100, os);
            ok = true;
        } catch (Exception e) {
            Log.i("liblo", "Bitmap save failed: " + e);
            ok = false;
        } finally {
            if (os != null) {
                try { os.close(); } catch (IOException e) {}
            }
        }
        return ok;
    }

    /**
     * Code 1 gives JPEG and 2 gives PNG. Any other code throws, and saveBitmap's catch turns that
     * into false.
     */
    static private Bitmap.CompressFormat getCompressionFormat(int format) {
        if (format == 1) {
            return Bitmap.CompressFormat.JPEG;
        } else if (format == 2) {
            return Bitmap.CompressFormat.PNG;
        }

        throw new IllegalArgumentException("Unknown compression format");
    }
        
}
