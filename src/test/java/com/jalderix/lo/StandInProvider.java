package com.jalderix.lo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's providers and apps in tests: the media scanner (the file scanned is
 * its own URI), a contacts app whose rows the test sets, by URI and selection, and installApp for
 * an app that takes a kind of intent.
 */
public class StandInProvider extends ContentProvider {

    static final Map<String, Cursor> rows = new HashMap<String, Cursor>();

    /**
     * Installs an app whose one activity takes the intents that match the filter.
     */
    static void installApp(Context context, IntentFilter filter) {
        ComponentName app = new ComponentName("org.example.app", "org.example.app." + filter.getAction(0));
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows.get(selection == null ? uri.toString() : uri + "?" + selection);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
