/*
 * Handles Parse push broadcasts through the PushNotifications singleton. On receive, it passes the
 * com.parse.Data payload to that singleton, then shows the notification unless the payload's
 * push_hash repeats the previous one. On open, it stores the payload and sets an opened flag on
 * that singleton, then starts LoActivity.
 */
package com.jalderix.lo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {

	/**
	 * Holds the push_hash of the last payload this receiver instance saw. It stays null until a
	 * payload carrying push_hash arrives.
	 */
	private String lastPushHash = null;
	
	@Override
	protected void onPushOpen(Context context, Intent intent) {
		try {
			super.onPushOpen(context, intent);
			
			Intent i = new Intent(context, LoActivity.class);
			String data = intent.getExtras().getString("com.parse.Data");
			
			// The context here is not an Activity, so starting an activity from it requires a new
			// task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PushNotifications.getInstance().setPushOpenedFlag(true);
			PushNotifications.getInstance().setPushOpenedData(data);
			
			context.startActivity(i);
		}
		catch(Exception e) {
			Log.e("liblo", "onpushOpen Error : " + e);
		}
	}
	
	@Override
	protected void onPushReceive(Context context, Intent intent) {
		String sMessage = intent.getExtras().getString("com.parse.Data");
		
		// The opened flag is cleared before handlePush runs, the reverse of what onPushOpen sets.
		PushNotifications.getInstance().setPushOpenedFlag(false);
		PushNotifications.getInstance().handlePush(sMessage);
		
		boolean showNotification = true;
		try {	
			JSONObject json = new JSONObject(sMessage);
			if(json.has("push_hash"))
			{
				String thisHash = json.getString("push_hash");
				
				// Two payloads that both carry hash "a" show only the first notification, though
				// handlePush still runs for both. A payload without push_hash leaves the stored
				// hash unchanged.
				if(lastPushHash != null && lastPushHash.equals(thisHash))
				{
					showNotification = false;
				}
					
				lastPushHash = thisHash;
			}
			
		}catch(JSONException e) {
			// A payload that is not valid JSON is rethrown unchecked, so no notification is shown
			// for it.
			throw new RuntimeException(e);
		}
		
		if(showNotification)
			super.onPushReceive(context, intent);
	}
}
