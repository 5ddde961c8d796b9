/*
 * Lets the user pick a contact in the system picker and reports it to native code as
 * "onContactPicked", with a success flag and a JSON string. The JSON holds the name and, if the
 * contact has phones, a "numbers" object keyed by phone type id, such as
 * {"name":"X","numbers":{"2":"123"}}. A contact URI saved as "restoreData" in the "loApp"
 * preferences is decoded directly, without showing the picker, and then removed. Any exception is
 * reported as failure with null JSON.
 */
package com.jalderix.lo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import org.json.JSONObject;

public class Contacts {

    private int callbackId;
    private Bridge bridge;

    public Contacts(int callbackId, Bridge bridge) {
        this.callbackId = callbackId;
        this.bridge = bridge;
    }

    private void decodeContact(Uri contactData) {
        try {
            StringBuilder contactjson = new StringBuilder();
            contactjson.append("{");

            Cursor cursor = bridge.getActivity().getContentResolver().query(contactData, null, null, null, null);
            // With no matching row the JSON stays "{}", and it is still sent as a success.
            if (cursor.moveToFirst()) {
                contactjson.append("\"name\":").append(JSONObject.quote(cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME))));
                String cid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                // HAS_PHONE_NUMBER is "1" when the contact has at least one number; only then are
                // the phone rows queried.
                if(cursor.getString(cursor.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                    Cursor pcursor = bridge.getActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + cid, null, null);

                    StringBuilder allphones = new StringBuilder();
                    allphones.append("{");
                    // The first row is written before the loop so that commas go only between
                    // entries.
                    pcursor.moveToFirst();
                    String phone = pcursor.getString(pcursor.getColumnIndex(Phone.NUMBER));
                    int typeId = pcursor.getInt(pcursor.getColumnIndex(Phone.TYPE));
                    // Keys are type ids, so two numbers of the same type give the same key twice
                    // in the text.
                    allphones.append("\"").append(Integer.toString(typeId)).append("\":").append(JSONObject.quote(phone));

                    while (pcursor.moveToNext()) {
                        Log.i("liblo", "Contacts info: item");
                        phone = pcursor.getString(pcursor.getColumnIndex(Phone.NUMBER));
                        typeId = pcursor.getInt(pcursor.getColumnIndex(Phone.TYPE));
                        allphones.append(",\"").append(Integer.toString(typeId)).append("\":").append(JSONObject.quote(phone));
                    }

                    allphones.append("}");

                    contactjson.append(",\"numbers\":").append(allphones.toString());
                    pcursor.close();

                }
            }
            cursor.close();

            contactjson.append("}");
            sendEvent(true, contactjson.toString());
        } catch (Exception e) {
            Log.i("liblo", "Contacts error: " + e.getMessage());
            sendFalseEvent();
        }        
    }

    public void startPickingContact() {
        try {
            // A contact URI saved as restore data is decoded instead of starting a new pick.
            SharedPreferences sp = LoApplication.getAppContext().getSharedPreferences("loApp", Context.MODE_PRIVATE);
            // Only a saved value containing "contact" is used; any other value is left in place
            // and the picker starts.
            String contactUriStr = sp.getString("restoreData", null);
            if (contactUriStr != null && contactUriStr.indexOf("contact") >= 0) {
                decodeContact(Uri.parse(contactUriStr));
                SharedPreferences.Editor ed = sp.edit();
                ed.remove("restoreData");
                // apply writes the removal in the background, and it happens after the decode,
                // which has already sent its callback.
                ed.apply();
                return;
            }

            Intent ti = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if (ti.resolveActivity(bridge.getActivity().getPackageManager()) == null) {
                sendFalseEvent();
            } else {
                bridge.getActivity().showIntent(ti, new LoActivity.IntentListener() {
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // The picker returns the chosen contact's URI, which decodeContact
                                // queries again for its name and numbers.
                                Uri contactData = data.getData();
                                decodeContact(contactData);
                            } else {
                                Log.i("liblo", "Contacts error: resultCode not OK");
                                sendFalseEvent();
                            }
                        }
                    });
            }
        } catch (Exception e) {
            Log.i("liblo", "Contacts error: " + e.getMessage());
            sendFalseEvent();
        }
    }

    private void sendFalseEvent() {
        // The JSON argument is null so that native code gets the same three values as on success.
        bridge.beginAsyncCallback(callbackId, new Object[] {"onContactPicked", false, null});
    }

    private void sendEvent(final boolean ok, final String json) {
        bridge.beginAsyncCallback(callbackId, new Object[] {"onContactPicked", ok, json});
    }
}
