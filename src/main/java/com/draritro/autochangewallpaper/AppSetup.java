package com.draritro.autochangewallpaper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * One-time setup run from MyApplication.onCreate. It creates the notification channels: TIMER for
 * the service's foreground notification and CHANGE for the wallpaper change notification.
 * Channels exist from Android O; creating an existing channel again only updates its name.
 */
public class AppSetup {

    public static final String TIMER_CHANNEL_ID = "com.example.autochangewallpaper.TIMER";
    public static final String CHANGE_CHANNEL_ID = "com.example.autochangewallpaper.CHANGE";

    public static void setUp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        Context context = MyApplication.appContext;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance: the foreground notification of each change run stays silent.
        manager.createNotificationChannel(new NotificationChannel(TIMER_CHANNEL_ID,
                context.getString(R.string.txt_channelTimer), NotificationManager.IMPORTANCE_LOW));
        // From O the channel, not the notification, decides sound and vibration: this one has the
        // default sound and no vibration, whatever tone and vibrate the folder has.
        manager.createNotificationChannel(new NotificationChannel(CHANGE_CHANNEL_ID,
                context.getString(R.string.txt_channelChange), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
