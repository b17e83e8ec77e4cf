/*
 * Exercises the wallpaper change end to end. A test saves a folder with generated images and sends
 * the broadcast an alarm, notification action or widget would send. runService then runs the
 * service that WallpaperServiceCallReceiver started and joins the worker threads it spawned.
 * Results are read from the shadows of WallpaperManager, NotificationManager and AlarmManager. The
 * remaining tests call the pieces directly: the active-hours rule, image ordering,
 * WallpaperSetter's filters and fit, ImageProcessor's scaling and cropping, EXIF rotation and the
 * crop rectangle. Pixel positions are chosen for the 320x470 size the assertions expect.
 */
package com.draritro.autochangewallpaper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.draritro.autochangewallpaper.imaging.ImageProcessor;
import com.draritro.autochangewallpaper.imaging.WallpaperSetter;
import com.lb.wallpaper_picker_library.WallpaperPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper change from the alarm, popup, notification and widget, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperChangeTest {
    /**
     * The right half of every generated image is BLUE, so a pixel from the left half tells the
     * images apart.
     */
    private static final int BLUE = 0xFF1432C8, RED = 0xFFC83214;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Counter that names each generated file, so images within one test never overwrite each
     * other.
     */
    private int files;

    /** An unsaved folder like createDefaultFolder's, on every day, its hours around now. */
    private static FolderInfo folder() {
        FolderInfo f = new FolderInfo();
        f.setName("F");
        f.setDays("0, 1, 2, 3, 4, 5, 6, ");
        f.setEnabled(1);
        f.setOccurInMinutes(30);
        // The window starts an hour before now and ends two hours after, so isActiveNow holds at
        // the current hour.
        f.setStartHours(hour() - 1);
        f.setEndHours(hour() + 2);
        f.setSmallIcon(R.mipmap.ic_launcher);
        f.setBigIcon(R.mipmap.ic_launcher);
        // Alarm trigger times are checked relative to this creation time.
        f.setCreatedDateTime(System.currentTimeMillis());
        f.setNotificationSoundUri("");
        return f;
    }

    private static int hour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Saves the folder with one 400x300 image per colour (left half that colour, right half blue). */
    private int save(FolderInfo f, int... colors) throws Exception {
        // The id is read back from f after the insert, so insertFolder must store the new id on f
        // itself.
        FolderInfo.insertFolder(f);
        for (int c : colors) {
            WallpaperImage img = new WallpaperImage();
            img.setFolderId(f.getFolderId());
            img.setImageUri(image(c, Bitmap.CompressFormat.PNG));
            WallpaperImage.insertImage(img);
        }
        return f.getFolderId();
    }

    private String image(int color, Bitmap.CompressFormat format) throws Exception {
        int[] pixels = new int[400 * 300];
        // i % 400 is the column: columns 0 to 199 take the colour and 200 to 399 take BLUE.
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 400 < 200 ? color : BLUE;
        // The file name is the counter's value before it is incremented.
        File file = new File(app.getFilesDir(), files++ + ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
        return file.getPath();
    }

    /** Sends the broadcast as an alarm or a notification action does, then runs the service it starts. */
    private void fire(PendingIntent pi) throws Exception {
        pi.send();
        runService();
    }

    /** Runs the service the receiver started and waits for the thread that does its work. */
    private void runService() throws Exception {
        // The first idle lets the receiver handle the broadcast and start the service. The thread
        // snapshot is taken before the service is created, so only threads it starts are joined,
        // each for at most 20 seconds. The last idle delivers what those threads posted to the
        // main looper.
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(RWGWallpaperChangerService.class, service).create().startCommand(0, 1);
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t)) t.join(20000);
        idle();
    }

    /** The broadcast of a folder's change alarm (scheduleAlarm's intent). */
    private void alarm(int folderId) throws Exception {
        Intent i = new Intent(app, WallpaperServiceCallReceiver.class).setAction("execute_wallpaper_change");
        // Both the request code and the _id extra are the folder id.
        fire(PendingIntent.getBroadcast(app, folderId, i.putExtra("_id", folderId), 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void scheduledChangeSetsFilteredFittedWallpaperAndReschedules() throws Exception {
        FolderInfo f = folder();
        f.setFilterType(1);
        f.setFillType(1);
        int id = save(f, RED);
        alarm(id);

        // The checks require filter 1 to give equal red, green and blue at every sampled pixel of
        // row 235, while the two halves still differ. The top pixel of column 150 matching the
        // middle one shows the image reaches the top edge under fill 1.
        Bitmap wp = wallpaper();
        assertEquals(320, wp.getWidth());
        assertEquals(470, wp.getHeight());
        for (int x = 0; x < 320; x += 40) {
            int p = wp.getPixel(x, 235);
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        assertNotEquals(wp.getPixel(20, 235), wp.getPixel(300, 235));
        assertEquals(wp.getPixel(150, 0), wp.getPixel(150, 235));
        // Only one alarm may remain, and it is for this folder, one interval after creation. 30
        // min is 1,800,000 ms, and the expected 1,815,000 ms with a 15,000 ms tolerance allows
        // 30:00 to 30:30 after createdDateTime.
        ScheduledAlarm next = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(id, shadowOf(next.operation).getSavedIntent().getIntExtra("_id", 0));
        assertEquals(30 * 60000 + 15000, next.getTriggerAtMs() - f.getCreatedDateTime(), 15000);
    }

    @Test
    public void popupFolderOpensThePickerInsteadOfSettingTheImage() throws Exception {
        FolderInfo f = folder();
        f.setPopup(1);
        int id = save(f, RED);
        alarm(id);

        // With popup on, no wallpaper is set; instead the picker receives the folder's first image
        // path in imageuri.
        assertNull(wallpaper());
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(WallpaperImage.getImagesForFolder(id).get(0).getImageUri(), picker.getStringExtra("imageuri"));
    }

    @Test
    public void notificationTellsOfChangeAndItsActionsWork() throws Exception {
        FolderInfo f = folder();
        f.setNotification(1);
        f.setNotificationSoundUri("content://media/internal/audio/media/7");
        f.setVibrate(1);
        f.setWakeUp(1);
        int id = save(f, RED);
        alarm(id);

        // The notification id is the folder id. The notification must carry the picture, the
        // folder's sound and a vibration pattern, its channel must have the same sound and
        // vibration, and a wake lock must be held.
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
        assertNotNull(n.vibrate);
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), channel.getSound());
        assertTrue(channel.shouldVibrate());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Action 2 must open the picker on the folder's image, just as a popup folder does.
        fire(n.actions[2].actionIntent);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(WallpaperImage.getImagesForFolder(id).get(0).getImageUri(), picker.getStringExtra("imageuri"));

        // Action 1 only cancels the notification.
        fire(n.actions[1].actionIntent);
        assertNull(shadowOf(nm).getNotification(id));

        // Posts the notification again, because action 1 removed it, so that action 0's cancel can
        // be observed.
        nm.notify(id, n);
        long now = System.currentTimeMillis();
        fire(n.actions[0].actionIntent);
        assertNull(shadowOf(nm).getNotification(id));
        ScheduledAlarm change = alarms().get(0);
        assertEquals("execute_wallpaper_change", shadowOf(change.operation).getSavedIntent().getAction());
        // Action 0 must dismiss the notification and schedule the change broadcast about 5 s after
        // the tap, within 1 s.
        assertEquals(5000, change.getTriggerAtMs() - now, 1000);

        // The editor's next tone and vibrate reach the next change's channel.
        for (String tone : new String[]{"content://media/internal/audio/media/9", ""}) {
            // Each pass edits the tone and vibrate columns in the database and fires another
            // change. An empty tone must leave the new channel with a null sound.
            ContentValues edit = new ContentValues();
            edit.put("notificationsounduri", tone);
            edit.put("isvibrate", 0);
            FolderInfo.updateFolder(edit, id);
            alarm(id);
            channel = nm.getNotificationChannel(shadowOf(nm).getNotification(id).getChannelId());
            assertEquals(tone.isEmpty() ? null : Uri.parse(tone), channel.getSound());
            assertFalse(channel.shouldVibrate());
        }
    }

    @Test
    public void widgetTapChangesFromTheLastUsedFolder() throws Exception {
        save(folder(), RED);
        int last = save(folder(), Color.GREEN);
        // The widget tap reads lastfolderid, so the green folder supplies the image rather than
        // the red one saved first. The pixel at (20, 235) must therefore be exactly GREEN.
        MyApplication.prefs.edit().putInt("lastfolderid", last).commit();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);

        shadowOf(widgets).getViewFor(widget).findViewById(R.id.imgAppIcon).performClick();
        runService();
        assertEquals(Color.GREEN, wallpaper().getPixel(20, 235));
    }

    @Test
    public void disabledFolderIsSkippedAndEnabledOnesGetExactAlarmsAtTheirNextBoundary() throws Exception {
        // old was created 40 minutes ago with a 15-minute interval. Its boundaries fall 15, 30 and
        // 45 minutes after creation, and 45 is the first one still ahead. The expected trigger is
        // therefore 2,715,000 ms after createdDateTime, within 15,000 ms.
        FolderInfo old = folder();
        old.setOccurInMinutes(15);
        old.setCreatedDateTime(System.currentTimeMillis() - 40 * 60000);
        int oldId = save(old, RED);
        FolderInfo off = folder();
        off.setEnabled(0);
        // Firing the disabled folder must set nothing and schedule nothing for it.
        alarm(save(off, RED));
        FolderInfo notToday = folder();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 numbering of
        // the days string. Removing today's "d, " entry leaves every other day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        notToday.setDays("0, 1, 2, 3, 4, 5, 6, ".replace(today + ", ", ""));
        int notTodayId = save(notToday, RED);
        alarm(notTodayId);

        // Neither fired folder is active, so no wallpaper is set. Exactly two alarms remain, one
        // for old and one for notToday, and old's alarm is exact.
        assertNull(wallpaper());
        assertEquals(2, alarms().size());
        ScheduledAlarm next = alarms().get(0);
        assertEquals(oldId, shadowOf(next.operation).getSavedIntent().getIntExtra("_id", 0));
        assertEquals(notTodayId, shadowOf(alarms().get(1).operation).getSavedIntent().getIntExtra("_id", 0));
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, next.getWindowLengthMs());
        assertEquals(45 * 60000 + 15000, next.getTriggerAtMs() - old.getCreatedDateTime(), 15000);
    }

    @Test
    public void reschedulingAllFoldersDoesNotHangOnAnEmptyLastFolder() throws Exception {
        // The first folder has no images. The schedule-all broadcast must still give both folders
        // an alarm.
        save(folder());
        save(folder(), RED);
        Intent all = new Intent(app, WallpaperServiceCallReceiver.class).setAction("action_schedule_all_folders");
        fire(PendingIntent.getBroadcast(app, 222, all, 0));
        assertEquals(2, alarms().size());
    }

    @Test
    public void activeOnlyOnTheFoldersDaysAndInsideBothHours() {
        FolderInfo f = folder();
        assertTrue(RWGWallpaperChangerService.isActiveNow(f));
        int h = hour();
        // Before noon, the window moves two to three hours ahead; from noon on, it runs from 01:00
        // to an hour ago. Either way, now lies outside it.
        f.setStartHours(h < 12 ? h + 2 : 1);
        f.setEndHours(h < 12 ? h + 3 : h - 1);
        assertFalse(RWGWallpaperChangerService.isActiveNow(f));
        // An end hour of 0 must bring the current hour back inside the window.
        f.setEndHours(0);
        assertTrue(RWGWallpaperChangerService.isActiveNow(f));
        f.setStartHours(24);
        f.setEndHours(24);
        assertTrue("midnight to midnight is the whole day", RWGWallpaperChangerService.isActiveNow(f));

        int day;
        boolean on, off;
        // The loop repeats if midnight passes between reading the day and the checks, so on and
        // off always refer to the same day.
        do {
            day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            f.setDays(day + ", ");
            on = RWGWallpaperChangerService.isActiveNow(f);
            f.setDays("0, 1, 2, 3, 4, 5, 6, ".replace(day + ", ", ""));
            off = RWGWallpaperChangerService.isActiveNow(f);
        } while (day != Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        assertTrue(on);
        assertFalse(off);
    }

    @Test
    public void randomShowsEveryImageOnceBeforeRepeatsAndSequentialWalksAndWraps() throws Exception {
        int id = save(folder(), RED, RED, RED);
        Set<Integer> all = new HashSet<>();
        List<Integer> ids = new ArrayList<>();
        for (WallpaperImage img : WallpaperImage.getImagesForFolder(id)) ids.add(img.getImageId());
        all.addAll(ids);
        // Each round of three picks must return all three images with none twice, and the cycle
        // must start over for the next round.
        for (int round = 0; round < 3; round++) {
            Set<Integer> seen = new HashSet<>();
            for (int k = 0; k < 3; k++) seen.add(WallpaperImage.pickRandomImage(id, 0).getImageId());
            assertEquals(all, seen);
        }
        // getNextImage must follow the stored order and wrap after the last image: call k returns
        // ids[k % 3], so calls 3 and 6 return the first image again.
        for (int k = 0; k < 7; k++)
            assertEquals((int) ids.get(k % 3), WallpaperImage.getNextImage(id).getImageId());
    }

    @Test
    public void sepiaAutofitShowsTheWholeImageOnABlurredBackdropAndBlurSoftensIt() throws Exception {
        FolderInfo f = folder();
        String path = image(RED, Bitmap.CompressFormat.PNG);
        // Fitted to 320 wide, the 400x300 image scales by 0.8 to 240 tall, centred from y 115 to
        // 355, with its colour edge at x 160. Row 235 falls inside: x 80 comes from the coloured
        // half and x 240 from BLUE. Sepia must keep red above green above blue. Point (160, 20)
        // lies in the backdrop above the image, and its red must fall between the two halves.
        // Without blur, the step from 158 to 162 must equal the full left-right difference.
        new WallpaperSetter("sepia", "autofit").applyWallpaper(path, null, f, null);
        Bitmap wp = wallpaper();
        int left = Color.red(wp.getPixel(80, 235)), right = Color.red(wp.getPixel(240, 235));
        assertTrue(left > Color.green(wp.getPixel(80, 235)) && Color.green(wp.getPixel(80, 235)) > Color.blue(wp.getPixel(80, 235)));
        assertTrue(Color.red(wp.getPixel(160, 20)) < left && Color.red(wp.getPixel(160, 20)) > right);
        assertEquals(left - right, Color.red(wp.getPixel(158, 235)) - Color.red(wp.getPixel(162, 235)));

        // Blur radius 30 must soften the edge so the step falls below 60. x 80 lies 80 px from the
        // edge and must keep RED's exact red.
        f.setBlur(1);
        f.setBlurRadius(30);
        new WallpaperSetter("original", "autofit").applyWallpaper(path, null, f, null);
        wp = wallpaper();
        assertEquals(Color.red(RED), Color.red(wp.getPixel(80, 235)));
        assertTrue(Color.red(wp.getPixel(158, 235)) - Color.red(wp.getPixel(162, 235)) < 60);
    }

    @Test
    public void fitModesScaleAgainstTheScreenAndCropToIt() {
        ImageProcessor p = new ImageProcessor();
        WallpaperManager wm = WallpaperManager.getInstance(app);
        Bitmap tall = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        // autofill scales 200x400 by 320/200 = 1.6 to 320x640, which covers both sides.
        // cropToScreen then cuts it to 320x470.
        assertSize(320, 640, p.scaleByMode(tall, "autofill", wm));
        assertSize(320, 470, p.cropToScreen(p.scaleByMode(tall, "autofill", wm), wm));
        Bitmap small = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        small.eraseColor(RED);
        // A 100x100 image is centred without scaling, at offsets (320-100)/2 = 110 and (470-100)/2
        // = 185. So (105, 180) is transparent and (115, 190) is RED.
        Bitmap centred = p.cropToScreen(small, wm);
        assertSize(320, 470, centred);
        assertEquals(0, centred.getPixel(105, 180));
        assertEquals(RED, centred.getPixel(115, 190));

        // A portrait image less tall than the screen: autofill still covers it, autofit still shows every column.
        Bitmap squat = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        squat.eraseColor(BLUE);
        for (int y = 0; y < 400; y++) squat.setPixel(0, y, RED);
        // autofill must scale by 470/400 = 1.175 to 376x470, and autofit must keep the RED first
        // column.
        assertSize(376, 470, p.scaleByMode(squat, "autofill", wm));
        assertEquals(RED, p.scaleByMode(squat, "autofit", wm).getPixel(0, 235));
        // Too wide and too short: the width is cropped, the height centred.
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(RED);
        // 400x100 is cut to 320 wide and centred vertically at rows 185 to 284. Row 235 is
        // therefore RED and row 100 is transparent.
        Bitmap banded = p.cropToScreen(wide, wm);
        assertSize(320, 470, banded);
        assertEquals(RED, banded.getPixel(0, 235));
        assertEquals(0, banded.getPixel(0, 100));
    }

    private static void assertSize(int width, int height, Bitmap b) {
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void exifRotationTurnsThePopupImageAndCropRectKeepsTheTargetRatio() throws Exception {
        String jpg = image(RED, Bitmap.CompressFormat.JPEG);
        // A freshly written JPEG has no rotation. Writing ORIENTATION_ROTATE_90 must make
        // getExifRotation report 90.
        assertEquals(0, WallpaperThumbnails.getExifRotation(app, Uri.fromFile(new File(jpg))));
        ExifInterface exif = new ExifInterface(jpg);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, WallpaperThumbnails.getExifRotation(app, Uri.fromFile(new File(jpg))));
        // prepareBitmap must turn the image by those 90 degrees, which moves the coloured left
        // half to the top. The top must then be redder and the bottom bluer.
        Bitmap upright = new WallpaperSetter("original", "autofill").prepareBitmap(jpg, null);
        assertTrue(Color.red(upright.getPixel(160, 20)) > Color.blue(upright.getPixel(160, 20)));
        assertTrue(Color.red(upright.getPixel(160, 450)) < Color.blue(upright.getPixel(160, 450)));

        // For a 2:1 target, 4000x1000 is too wide, so the crop keeps the full height and a 2000
        // width starting at 1000. 4000x3000 is too tall, so the crop keeps the full width and a
        // 2000 height starting at 500.
        assertEquals(new RectF(1000, 0, 3000, 1000), WallpaperThumbnails.computeCropRect(4000, 1000, 200, 100, false));
        assertEquals(new RectF(0, 500, 4000, 2500), WallpaperThumbnails.computeCropRect(4000, 3000, 200, 100, false));
    }
}
