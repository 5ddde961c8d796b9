/*
 * Gets the system Vibrator service and vibrates it for a given number of milliseconds.
 */
package com.jalderix.lo;

import android.content.Context;
import android.os.Vibrator;

public class Vibra {
	private Vibrator vibra;
	
	public Vibra(Context context) {
		vibra = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public synchronized void vibrate(int time) {
		vibra.vibrate(time);
	}
}
