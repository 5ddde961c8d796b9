/*
 * Renders HTML text to a Picture by laying out one offscreen TextView on the UI thread while the
 * calling thread waits. renderHtml and renderHtmlWithShadow clear picture, post a Runnable through
 * their start method, and wait on this object's monitor. The Runnable styles, measures, lays out
 * and records the view. It then calls setPicture, which stores the result and wakes the waiting
 * caller.
 */
package com.jalderix.lo;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class TextViewRender {
	private LoActivity activity;
	/**
	 * One TextView is reused for every render. The shadow and gravity set by the shadow variant
	 * remain on it for later renders.
	 */
	private TextView tv;
	/**
	 * Result slot written by setPicture from the UI thread and read by the waiting caller. Both
	 * accesses hold this object's monitor.
	 */
	private PictureWrapper picture;
	
	public TextViewRender(LoActivity activity) {
		tv = new TextView(activity);
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.activity = activity;
	}
	
	public synchronized PictureWrapper renderHtml(String html, final int width, int fgColor, int bgColor, double textSize, Typeface font, double lineSpacing ) {
		// Cleared so the value read after wait comes from this call's render.
		picture = null;
		// The lock is still held until wait() releases it, so setPicture cannot notify before this
		// thread is waiting.
		startRenderHtml(html, width, fgColor, bgColor, textSize, font, lineSpacing);
		try {
			// wait releases the monitor, which lets setPicture enter from the UI thread and call
			// notifyAll.
			wait();
		}
		catch(InterruptedException e) {
			Log.e("liblo", "Interrupted exception");
			// An interrupt returns null, but the posted Runnable can still run later and set
			// picture.
			return null;
		}
		return picture;
	}
	
	/**
	 * Only posts the work. It can enter while the caller holds the monitor because Java monitors
	 * are reentrant.
	 */
	private synchronized void startRenderHtml( final String html, final int width, final int fgColor, final int bgColor, final double textSize, final Typeface font, final double lineSpacing )
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				tv.setTextColor(convertColor(fgColor));
				tv.setLinkTextColor(convertColor(fgColor));
				tv.setBackgroundColor(convertColor(bgColor));
				tv.setText(Html.fromHtml(html));
				tv.setWidth(width);
				if( font != null )
					tv.setTypeface(font);
				// A textSize of zero or below keeps the view's current size.
				if( textSize > 0 )
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textSize);
				// lineSpacing is a multiplier with no added pixels, so 1.0 gives normal spacing.
				tv.setLineSpacing(0, (float)lineSpacing);
				// Zero specs mean UNSPECIFIED, so the height is whatever the text needs at the
				// width fixed by setWidth.
				tv.measure(0, 0);
				// The view is never attached to a window, so it must be laid out here before draw.
				tv.layout(0, 0, width, tv.getMeasuredHeight());
				
				Picture p = new Picture();
				// The recording is sized to the measured box, which PictureWrapper also carries.
				Canvas c = p.beginRecording(tv.getMeasuredWidth(), tv.getMeasuredHeight());
				tv.draw(c);
				p.endRecording();
				
				setPicture(new PictureWrapper(p, tv.getMeasuredWidth(), tv.getMeasuredHeight()));
			}
		});
	}
	
	/**
	 * Follows the same wait-and-notify flow as renderHtml, adding a text shadow and gravity.
	 */
	public synchronized PictureWrapper renderHtmlWithShadow(String html, final int width, int fgColor, int bgColor, double textSize, Typeface font, double lineSpacing, float shadow_radius, float shadow_dx, float shadow_dy, int shadow_color, int gravity  ) {
		picture = null;
		startRenderHtmlWithShadow(html, width, fgColor, bgColor, textSize, font, lineSpacing, shadow_radius, shadow_dx, shadow_dy, shadow_color, gravity);
		try {
			wait();
		}
		catch(InterruptedException e) {
			Log.e("liblo", "Interrupted exception");
			return null;
		}
		return picture;
	}
	
	private synchronized void startRenderHtmlWithShadow( final String html, 
														 final int width, 
														 final int fgColor, 
														 final int bgColor, 
														 final double textSize, 
														 final Typeface font, 
														 final double lineSpacing,
														 final float shadow_radius, 
														 final float shadow_dx, 
														 final float shadow_dy, 
														 final int shadow_color, 
														 final int gravity )
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				tv.setTextColor(convertColor(fgColor));
				tv.setLinkTextColor(convertColor(fgColor));
				tv.setBackgroundColor(convertColor(bgColor));
				tv.setText(Html.fromHtml(html));
				tv.setWidth(width);
				if( font != null )
					tv.setTypeface(font);
				if( textSize > 0 )
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textSize);
				tv.setLineSpacing(0, (float)lineSpacing);
				// Shadow and gravity are set only in this variant and stay on the shared view
				// afterwards.
				tv.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
				tv.setGravity(gravity);
				tv.measure(0, 0);
				tv.layout(0, 0, width, tv.getMeasuredHeight());
				
				Picture p = new Picture();
				Canvas c = p.beginRecording(tv.getMeasuredWidth(), tv.getMeasuredHeight());
				tv.draw(c);
				p.endRecording();
				
				setPicture(new PictureWrapper(p, tv.getMeasuredWidth(), tv.getMeasuredHeight()));
			}
		});
	}
	
	private synchronized void setPicture(PictureWrapper pw) {
		picture = pw;
		// Wakes the caller blocked in wait.
		notifyAll();
	}
	
	// Swaps the red and blue channels, keeps alpha and green
	private static int convertColor(int argbColor) {
		// For example, 0x80AABBCC becomes 0x80CCBBAA.
		return (argbColor & ~0x00FF00FF) | ((argbColor >> 16) & 0xFF) | ((argbColor << 16) & 0x00FF0000);
	}
}
