/*
 * Builds and posts the change notification for one folder and image. applyWallpaper prepares a
 * bitmap with WallpaperSetter when it gets none, then processBitmap reads the folder's
 * notification, tone, vibration and wake-up settings. Each of the three actions sends a broadcast
 * that carries the folder id, and the open action also carries the image path.
 */
package com.draritro.autochangewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.draritro.autochangewallpaper.imaging.WallpaperSetter;

import java.io.File;

/**
 * Tells the user about a wallpaper change. processBitmap runs right before the bitmap is set; it
 * posts the change notification (id = folder id) when the folder's notification is on, and wakes
 * the screen when the folder asks for it. The notification's actions come back as broadcasts to
 * WallpaperServiceCallReceiver.
 */
public class WallpaperApplier {

    /**
     * Popup path: the bitmap is null, so the image is prepared here with the folder's filter and
     * fit. Filter type 3 (random) shows the original colours.
     */
    public static void applyWallpaper(Bitmap bitmap, Context context, FolderInfo folder, WallpaperImage image, WindowManager wm) {
        // Filter type 0, and any value other than 1 or 2, falls to "original". Fill type 1 means
        // autofill and every other value means autofit.
        if (bitmap == null) {
            String filter = "original";
            if (folder.getFilterType() == 1)
                filter = "grayscale";
            else if (folder.getFilterType() == 2)
                filter = "sepia";
            String fit = folder.getFillType() == 1 ? "autofill" : "autofit";
            bitmap = new WallpaperSetter(filter, fit).prepareBitmap(image.getImageUri(), wm);
        }
        processBitmap(bitmap, context, folder, image, wm);
    }

    /**
     * The caller recycles the bitmap after setting it, so the notification gets its own copy.
     */
    public static void processBitmap(Bitmap bitmap, Context context, FolderInfo folder, WallpaperImage image, WindowManager wm) {
        // Only a value of exactly 1 turns the notification on. Any other value returns here, which
        // also skips the wake-up at the end.
        if (folder.getNotification() != 1)
            return;
        int folderId = folder.getFolderId();
        // An empty tone means no sound.
        String tone = folder.getNotificationSoundUri();
        Uri sound = tone != null && tone.length() > 0 ? Uri.parse(tone) : null;
        // The pattern starts at once, vibrates 300 ms, pauses 200 ms, then vibrates another 300
        // ms.
        long[] vibration = folder.getVibrate() == 1 ? new long[]{0, 300, 200, 300} : null;
        // From O, the channel chosen for this tone and vibration pair decides sound and vibration.
        // The setSound and setVibrate calls below only take effect on older versions.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, AppSetup.changeChannel(context, sound, vibration))
                : new Notification.Builder(context);
        // The content text is the image's file name. For a path ending in /a.png it shows a.png.
        builder.setSmallIcon(folder.getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), folder.getBigIcon()))
                .setContentTitle(folder.getName())
                .setContentText(new File(image.getImageUri()).getName())
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.txt_actionChange),
                        actionIntent(context, "action_change", folderId, null, 1))
                .addAction(0, context.getString(R.string.txt_actionDismiss),
                        actionIntent(context, "action_dismiss", folderId, null, 2))
                .addAction(0, context.getString(R.string.txt_actionOpenImage),
                        actionIntent(context, "action_openimage", folderId, image.getImageUri(), 3));
        if (bitmap != null)
            builder.setStyle(new Notification.BigPictureStyle()
                    .bigPicture(bitmap.copy(Bitmap.Config.ARGB_8888, false)));
        if (sound != null)
            builder.setSound(sound);
        if (vibration != null)
            builder.setVibrate(vibration);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the folder id replaces that folder's earlier change notification rather
        // than adding a second one.
        manager.notify(folderId, builder.build());

        if (folder.getWakeUp() == 1) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The lock turns the screen on and releases itself after 3000 ms, so no release call
            // follows.
            powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "autochangewallpaper:wakeup").acquire(3000);
        }
    }

    /**
     * The request code is folder id * 10 + n, so each folder's three actions keep their own
     * PendingIntents.
     */
    private static PendingIntent actionIntent(Context context, String action, int folderId, String imageUri, int n) {
        Intent intent = new Intent(context, WallpaperServiceCallReceiver.class);
        intent.setAction(action);
        intent.putExtra("_id", folderId);
        if (imageUri != null)
            intent.putExtra("imageuri", imageUri);
        // For folder 4 the codes are 41, 42 and 43. FLAG_UPDATE_CURRENT writes the new extras,
        // such as the latest image path, into an existing PendingIntent with the same code.
        return PendingIntent.getBroadcast(context, folderId * 10 + n, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
