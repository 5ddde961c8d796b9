/*
 * Reads app assets through the AssetManager it is given, as bitmaps, fonts, text, raw bytes or
 * file descriptors. Each loader catches its own failures and returns null, or false for exists,
 * instead of throwing. Callers must therefore check every result.
 */
package com.jalderix.lo;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetLoaderBackend {

    private AssetManager am;

    public AssetLoaderBackend(AssetManager am) {
        this.am = am;
    }

    public Bitmap loadBitmap(String filename) {
        Bitmap bmp = null;
        try {
            InputStream instr = am.open(filename);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes to 32-bit ARGB whatever the stored format is.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeStream returns null for data it cannot decode, so bmp can be null even when
            // nothing throws.
            bmp = BitmapFactory.decodeStream(instr, null, opts);
            closeQuietly(instr);
        } catch (Exception e) {
        }

        return bmp;
    }

    public Typeface loadFont(String filename) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(am, filename);
        } catch (Exception e) {
        }

        return tf;
    }

    public String loadString(String filename) {
        String str = null;
        try {
            InputStream instr = am.open(filename);
            // No charset is given, so the platform default is used; on Android that is UTF-8.
            InputStreamReader isr = new InputStreamReader(instr);
            StringBuilder buf = new StringBuilder();
            char[] buffer = new char[1024];
            int readchars;
            // read returns -1 at end of stream, which ends the loop. A read of zero chars appends
            // nothing.
            while ((readchars = isr.read(buffer, 0, buffer.length)) >= 0) {
                buf.append(buffer, 0, readchars);
            }

            closeQuietly(instr);
            str = buf.toString();
        } catch (IOException e) {
        }

        return str;
    }

    public byte[] loadBytes(String filename) {
        InputStream instr = null;
        byte[] bytes = null;
        try {
            instr = am.open(filename);
            // The array is sized from available(), so the result has exactly that many bytes.
            int size = instr.available();
            bytes = new byte[size];
                
            instr.read(bytes, 0, size);
        } catch (Exception e) {
        } finally {
            // instr stays null when open failed, so only a stream that was opened gets closed.
            if (instr != null) {
                closeQuietly(instr);
            }
        }
        return bytes;
    }

    /**
     * Reports whether the asset opens. It is closed again at once, and only an IOException from
     * open counts as missing.
     */
    public boolean exists(String filename) {
        boolean exists = false;
        try {
            InputStream instr = am.open(filename);
            closeQuietly(instr);
            exists = true;
        } catch (IOException e) {
        }

        return exists;
    }

    public AssetFileDescriptor openFd(String filename) {
        AssetFileDescriptor afd = null;
        try {
            // openFd fails, and null is returned, for a missing asset and for one stored
            // compressed in the package.
            afd = am.openFd(filename);
        } catch (IOException e) {
        }
        return afd;
    }

    public AssetManager getAssetManager() {
        return am;
    }

    /**
     * Any IOException from close is dropped, so cleanup never hides the loader's result.
     */
    private void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
        }
    }
}
