/*
 * Makes each home-screen widget's icon send a broadcast that has the service change the wallpaper
 * right away from the last used folder.
 */
package com.draritro.autochangewallpaper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class ShortcutWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        try {
            // The loop sits inside the try, so an exception stops updating the remaining widgets
            // and is swallowed.
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        } catch (Exception e) {

        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,

                                    int appWidgetId) {
        RemoteViews updateView = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);

        Intent intent = new Intent(context, WallpaperServiceCallReceiver.class);
        intent.setAction("action_WallpaperChangeFromWidget");
        // The widget id is the request code, giving each widget its own PendingIntent. No "_id"
        // extra is added, so the service uses the stored last folder.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        updateView.setOnClickPendingIntent(R.id.imgAppIcon, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, updateView);

    }

}
