/*
 * Sets up app-wide statics when the process starts: the application context, the default shared
 * preferences read throughout the app, and a MarketingHub. AppSetup.setUp runs only after the
 * context and preferences are assigned.
 */
package com.draritro.autochangewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.base.BaseApplication;
import com.draritro.autochangewallpaper.marketing.MarketingHub;

public class MyApplication extends BaseApplication {

    public static Context appContext;
    public static Activity currentActivity;
    /**
     * Null until onCreate has run. Activities, the service and other code read it as
     * MyApplication.prefs.
     */
    public static SharedPreferences prefs;
    public static MarketingHub marketing;


    @Override
    public String getAppCode() {
        return "zYcZs";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = MyApplication.this.getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        AppSetup.setUp();
        marketing = new MarketingHub();
    }


}
