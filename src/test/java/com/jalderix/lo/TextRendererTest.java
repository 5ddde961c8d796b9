/*
 * Checks TextRenderer's measuring, fitting and drawing, and how systemFont turns a family name and
 * a style number into a Typeface.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Measuring and drawing text for the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

    @Test
    public void measuresFitsAndDrawsWithRedAndBlueSwapped() {
        TextRenderer tr = new TextRenderer();
        Typeface sans = TextRenderer.systemFont("sans", 1);

        // The width comes first; the test expects the other two entries to satisfy m[1] >= m[2] >
        // 0.
        int[] m = tr.measureText("Tallinn", sans, 20);
        int width = m[0];
        assertTrue(width > 0);
        assertTrue(m[1] >= m[2] && m[2] > 0);
        // At the full measured width all 7 characters fit; at half the width some fit but not all.
        assertEquals(7, tr.getCharacterCount("Tallinn", sans, 20, width));
        int half = tr.getCharacterCount("Tallinn", sans, 20, width / 2);
        assertTrue(half > 0 && half < 7);

        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // The engine orders red and blue the other way round: its 0xFFFF0000 is drawn as blue.
        tr.drawTextToBitmap("I", 20, 35, sans, 40, bmp, 0xFFFF0000);
        // Any pixel with red would show that the channels were not swapped.
        boolean red = false;
        int opaque = 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int p = bmp.getPixel(x, y);
                // Fully opaque pure blue pixels show that the glyph was drawn in the swapped
                // colour.
                if (p == 0xFF0000FF) {
                    opaque++;
                }
                red |= Color.red(p) > 0;
            }
        }
        assertTrue(opaque > 0);
        assertFalse(red);
    }

    @Test
    public void systemFontsByNameAndStyle() {
        // Style 1 gives NORMAL, 2 bold and 3 italic; family names match without regard to case,
        // and an unknown family gives null.
        assertTrue(TextRenderer.systemFont("serif", 2).isBold());
        assertTrue(TextRenderer.systemFont("monospace", 3).isItalic());
        assertEquals(Typeface.NORMAL, TextRenderer.systemFont("SANS-SERIF", 1).getStyle());
        assertNull(TextRenderer.systemFont("comic", 1));
    }
}
