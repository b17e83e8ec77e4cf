/*
 * Creates the app's notification channels. setUp makes the single low-importance timer channel
 * once at start. changeChannel makes, or reuses, one default-importance change channel for each
 * tone and vibration pair and returns its id, which WallpaperApplier builds its notification on.
 */
package com.draritro.autochangewallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * One-time setup run from MyApplication.onCreate. It creates the TIMER notification channel for
 * the service's foreground notification; the change notification's channels come from
 * changeChannel. Channels exist from Android O; creating an existing channel again only updates
 * its name.
 */
public class AppSetup {

    public static final String TIMER_CHANNEL_ID = "com.example.autochangewallpaper.TIMER";
    public static final String CHANGE_CHANNEL_ID = "com.example.autochangewallpaper.CHANGE";

    public static void setUp() {
        // Before O there are no channels. There the notification itself carries its sound and
        // vibration, as processBitmap sets them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // MyApplication.appContext must already be set when setUp runs.
        Context context = MyApplication.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance: the foreground notification of each change run stays silent.
        manager.createNotificationChannel(new NotificationChannel(TIMER_CHANNEL_ID,
                context.getString(R.string.txt_channelTimer), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * From O the channel, not the notification, decides sound and vibration, and neither changes
     * once the channel exists, so each tone and vibration pair gets a change channel of its own.
     * A null sound is silent and a null pattern does not vibrate. Returns the channel's id.
     */
    static String changeChannel(Context context, Uri sound, long[] vibration) {
        // The id records both settings. For example, vibration on with no tone gives
        // CHANGE_CHANNEL_ID + ".vibrate.null", because a null Uri joins the string as "null". The
        // same pair always gives the same id, so repeat calls reuse the existing channel.
        String id = CHANGE_CHANNEL_ID + (vibration != null ? ".vibrate." : ".") + sound;
        NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.txt_channelChange),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        // A null pattern leaves the channel without vibration, which matches the ".vibrate" part
        // being absent from the id.
        channel.setVibrationPattern(vibration);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return id;
    }
}
