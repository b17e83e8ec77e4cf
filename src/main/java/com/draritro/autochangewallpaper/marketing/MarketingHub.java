/*
 * Opens a URL in whichever app handles ACTION_VIEW for it, and can be called from anywhere in the
 * app.
 */
package com.draritro.autochangewallpaper.marketing;

import android.content.Intent;
import android.net.Uri;

import com.draritro.autochangewallpaper.MyApplication;

/**
 * Marketing helpers, created once in MyApplication. openWebsite starts from the application
 * context, so the browser opens in its own task.
 */
public class MarketingHub {

    public static void openWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context throws unless this flag is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.appContext.startActivity(intent);
    }
}
