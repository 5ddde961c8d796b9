/*
 * Draws, measures and line-breaks text with one shared Paint, Canvas and FontMetrics. Each call
 * first sets typeface and size through setFont, so a result depends only on that call's arguments.
 * systemFont maps a family name and style code to an Android Typeface.
 */
package com.jalderix.lo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextRenderer {
	
	private Canvas canvas;
	private Paint paint;
	private Rect rect;
	/**
	 * Reused by measureText, so every call overwrites the array returned by earlier calls.
	 */
	private int[] bounds;
	private Paint.FontMetrics fm;
	
	public TextRenderer() {
		fm = new Paint.FontMetrics();
		bounds = new int[3];
		paint = new Paint();
		paint.setAntiAlias(true);
		rect = new Rect();
		canvas = new Canvas();
	}
	
	public void drawTextToBitmap(String text, int x, int y, Typeface font, int fontSize, Bitmap bitmap, int fgColor) {
		// An immutable bitmap cannot back a Canvas, so the call draws nothing and gives no error.
		if(!bitmap.isMutable()) {
			return;
		}
		
		setFont(font, fontSize);
		// Swap the red and blue channels, keep alpha and green
		int color = (fgColor & ~0x00FF00FF) | ((fgColor >> 16) & 0xFF) | ((fgColor << 16) & 0x00FF0000);
		// For example, fgColor 0xFF112233 becomes 0xFF332211.
		paint.setColor(color);
		canvas.setBitmap(bitmap);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Returns width, full line height from top to bottom, and ascent above the baseline, in that
	 * order. All three are in pixels and rounded up.
	 */
	public int[] measureText(String text, Typeface font, int fontSize) {
		setFont(font, fontSize);
		paint.getFontMetrics(fm);
		bounds[0] = (int)Math.ceil(paint.measureText(text));
		bounds[1] = (int)Math.ceil(fm.bottom - fm.top);
		// Note: here we use negative ascent because that's how Android does it
		bounds[2] = (int)Math.ceil(-fm.ascent);
	
		return bounds;
	}
	
	/**
	 * Counts how many characters, measured from the start, fit within maxWidth pixels.
	 */
	public int getCharacterCount(String text, Typeface font, int fontSize, int maxWidth) {
		setFont(font, fontSize);
		return paint.breakText(text, true, maxWidth, null);
	}
	
	public static Typeface systemFont(String fontName, int style) {
		// Style 2 selects bold, 3 selects italic, and any other value selects normal.
		int typefaceStyle = (style == 2) ? Typeface.BOLD : ((style == 3) ? Typeface.ITALIC : Typeface.NORMAL);
		
		if(fontName.equalsIgnoreCase("serif")) {
			return Typeface.create(Typeface.SERIF, typefaceStyle);
		}
		else if(fontName.equalsIgnoreCase("sans") || fontName.equalsIgnoreCase("sans-serif")) {
			return Typeface.create(Typeface.SANS_SERIF, typefaceStyle);
		}
		else if(fontName.equalsIgnoreCase("monospace")) {
			return Typeface.create(Typeface.MONOSPACE, typefaceStyle);
		}
		else {
			// Unknown names yield null, which TextViewRender treats as "keep the current
			// typeface".
			return null;
		}			
	}
	
	private void setFont(Typeface font, int fontSize) {
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
	}
}
