/*
 * Opens a URL in another app for the activity. It first asks the package manager whether any
 * activity resolves the view intent, so startActivity is only called when one exists.
 */
package com.jalderix.lo;

import android.content.Intent;
import android.net.Uri;

public class IntentManager {

    private final LoActivity activity;

    public IntentManager(LoActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when no installed app can view the URL.
     */
    public boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
