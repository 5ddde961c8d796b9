package com.jalderix.lo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.parse.Parse;

/**
 * Keeps the application context for classes that have no activity at hand, and sets up analytics
 * and Parse. Parse reads its application id and client key from the manifest's meta-data, and the
 * server from com.parse.SERVER_URL.
 */
public class LoApplication extends Application {

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Analytics.init(this);

        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Parse.initialize(new Parse.Configuration.Builder(this)
                             .server(meta.getString("com.parse.SERVER_URL"))
                             .build());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("liblo", "Parse setup failed: " + e);
        }
    }
}
