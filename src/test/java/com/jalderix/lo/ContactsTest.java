/*
 * Tests Contacts picking. Rows are put into StandInProvider.rows keyed by URI, or by URI, "?" and
 * selection, and the pick intent is answered through the shadow activity. Results reach the engine
 * as "callback <id> [onContactPicked, <ok>, <json>]". The JSON holds the display name and, when
 * the contact has phones, a numbers object keyed by phone type.
 */
package com.jalderix.lo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A contact picked in the contacts app, which StandInProvider and the test play.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Each contact URI ends with the _ID that its row carries.
     */
    private static final String ANN = "content://com.android.contacts/contacts/5";
    private static final String BOB = "content://com.android.contacts/contacts/6";

    private LoActivity activity;
    private Bridge bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LoActivity.class).setup().get();
        bridge = activity.getView().getBridge();
        Robolectric.setupContentProvider(StandInProvider.class, ContactsContract.AUTHORITY);
        // Ann's has-phone flag is "1", so her phone numbers are queried too.
        StandInProvider.rows.put(ANN, contact("5", "Ann Tamm", "1"));
        MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
        phones.addRow(new Object[] {"+372 555", Phone.TYPE_MOBILE});
        phones.addRow(new Object[] {"+372 600", Phone.TYPE_HOME});
        // The key must be exactly the URI and selection that Contacts queries with, because
        // StandInProvider.query looks up that string and returns null for any other spelling.
        StandInProvider.rows.put(Phone.CONTENT_URI + "?" + Phone.CONTACT_ID + " = 5", phones);
        // Bob's has-phone flag is "0", so his JSON carries only the name.
        StandInProvider.rows.put(BOB, contact("6", "Bob", "0"));
    }

    @Test
    public void pickedContactIsHandedOnAsJson() {
        installContactsApp();
        new Contacts(4, bridge).startPickingContact();
        pick(Activity.RESULT_OK, ANN);
        // The numbers are keyed by type: TYPE_MOBILE is 2 and TYPE_HOME is 1.
        EngineLog.await("callback 4 [onContactPicked, true, {\"name\":\"Ann Tamm\",\"numbers\":{\"2\":\"+372 555\",\"1\":\"+372 600\"}}]");
    }

    @Test
    public void noNumberNoAppAndCancelled() {
        // No app takes the pick intent yet, so the request fails at once with null data.
        new Contacts(4, bridge).startPickingContact();
        EngineLog.await("callback 4 [onContactPicked, false, null]");

        installContactsApp();
        new Contacts(5, bridge).startPickingContact();
        // A cancelled pick delivers no data intent.
        pick(Activity.RESULT_CANCELED, null);
        EngineLog.await("callback 5 [onContactPicked, false, null]");

        new Contacts(6, bridge).startPickingContact();
        pick(Activity.RESULT_OK, BOB);
        // A contact without phones is still a success.
        EngineLog.await("callback 6 [onContactPicked, true, {\"name\":\"Bob\"}]");
    }

    @Test
    public void uriKeptForARecreatedActivityIsDecodedOnce() {
        // The result arrives when nobody waits for it, as after the activity was re-created.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(BOB)));
        installContactsApp();

        // The result stored by the earlier onActivityResult is used instead of starting the
        // picker, so no activity is started.
        new Contacts(7, bridge).startPickingContact();
        EngineLog.await("callback 7 [onContactPicked, true, {\"name\":\"Bob\"}]");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The stored result is used only once, and the next request starts the picker again.
        new Contacts(8, bridge).startPickingContact();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private void pick(int resultCode, String contact) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null contact sends no data intent, as a cancelled pick would.
        Intent data = contact == null ? null : new Intent().setData(Uri.parse(contact));
        shadowOf(activity).receiveResult(pick, resultCode, data);
    }

    private static MatrixCursor contact(String id, String name, String hasPhone) {
        // One row with _ID, display name and has-phone flag, all given as strings.
        MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.HAS_PHONE_NUMBER});
        c.addRow(new Object[] {id, name, hasPhone});
        return c;
    }

    private void installContactsApp() {
        // The content scheme lets the filter match pick intents that carry a content URI as data.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addDataScheme("content");
        StandInProvider.installApp(activity, filter);
    }
}
