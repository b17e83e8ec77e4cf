/*
 * Does wallpaper work off the main thread whenever WallpaperServiceCallReceiver forwards an
 * action. Each start spawns a WallpaperTask that resolves the folder, picks its next or a random
 * image, then applies it, reschedules, cancels a notification or opens the picker. Per-folder
 * alarms broadcast "execute_wallpaper_change" back through the receiver, and every such run ends
 * by rescheduling all enabled folders, so the chain keeps itself going. scheduleDailyReset adds a
 * daily reschedule of every folder. isActiveNow limits automatic changes to each folder's days and
 * hours.
 */
package com.draritro.autochangewallpaper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.draritro.autochangewallpaper.imaging.WallpaperSetter;
import com.lb.wallpaper_picker_library.WallpaperPickerActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class RWGWallpaperChangerService extends Service {
    SharedPreferences prefs;
    long retryDelayMillis = 5 * 1000;
    private boolean running = true;

    static WallpaperManager wallpaperManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // From Oreo the receiver uses startForegroundService, which requires this startForeground
        // call soon after the start; the notification uses AppSetup.TIMER_CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, AppSetup.TIMER_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")

                    .build();
            startForeground(92231, notification);
        }

        running = true;
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        // Each start gets its own thread, task and intent, so several starts can run at once.
        new Thread(new WallpaperTask(intent)).start();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Not sticky: if the process is killed the service is not restarted, and the next alarm or
        // tap starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    private class WallpaperTask implements Runnable {
        Intent intent;
        // Each start has its own flag, so a start that ends first, and the stop it makes, cannot
        // cancel the action of a start that came right after it.
        private boolean running = true;

        WallpaperTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // handleIntent runs once per start. running is cleared afterwards.
                while (running) {
                    handleIntent(getApplicationContext(), intent);
                    running = false;
                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                // Runs even when handleIntent returned early or threw, so an executed alarm is
                // always followed by fresh alarms for every enabled folder.
                if (intent.getAction().equals("execute_wallpaper_change"))
                    scheduleAllFolders();

                // The intent was built for this service's class, so stopping with it ends the
                // service once the task is done.
                getApplicationContext().stopService(intent);
            }
        }

        private void handleIntent(final Context context, final Intent intent) {
            String takenaction = intent.getAction();
            // Rescheduling needs no folder or image, so a deleted or empty last folder cannot
            // stop it.
            if (takenaction.equalsIgnoreCase("action_schedule_all_folders")) {
                scheduleAllFolders();
                return;
            }
            // Intents without "_id", such as the widget's, fall back to the last folder used, or
            // to folder 1 if none was stored. For example, a widget tap after folder 3 ran changes
            // from folder 3.
            int lastfolderid = intent.getIntExtra("_id", 0);
            if (lastfolderid == 0) {
                lastfolderid = MyApplication.prefs.getInt("lastfolderid", 1);
            }
            FolderInfo currentFolder = FolderInfo.getFolder(lastfolderid);
            // An unknown folder ends the task here, yet for "execute_wallpaper_change" the finally
            // block still reschedules.
            if (currentFolder == null) {
                return;
            }

            // Remembered so later intents without an id reuse this folder.
            MyApplication.prefs.edit().putInt("lastfolderid", lastfolderid).commit();

            WallpaperImage selectedWallpaperImage = null;
            // The image is picked before the action is dispatched, for every other action. Change order
            // 0 picks at random; any other value takes the next image.
            if (currentFolder.getImageChangeOrder() == 0) {
                selectedWallpaperImage = WallpaperImage.pickRandomImage(lastfolderid, 0);
            } else {
                selectedWallpaperImage = WallpaperImage.getNextImage(lastfolderid);
            }

            if (takenaction.equalsIgnoreCase("action_change")) {
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notification is cancelled under the folder id. The alarm set 5 seconds ahead
                // then runs an execute for the same folder.
                nMgr.cancel(lastfolderid);
                long newtime = System.currentTimeMillis() + 5000;
                scheduleAlarm(getApplicationContext(), lastfolderid, newtime);
                return;

            } else if (takenaction.equalsIgnoreCase("execute_wallpaper_change")) {
                // Automatic changes are skipped for disabled folders and outside the folder's days
                // and hours; the immediate and widget actions below skip both checks.
                if (currentFolder.getEnabled() == 0) {
                    return;
                }
                if (!isActiveNow(currentFolder)) {
                    return;
                }
                // Only this path allows the popup picker; the immediate and widget actions pass
                // false and apply directly.
                applyWallpaper(getApplicationContext(), currentFolder, selectedWallpaperImage, true);
            } else if (takenaction.equalsIgnoreCase("action_openimage")) {
                Intent wallpaperPicker = new Intent(Intent.ACTION_SET_WALLPAPER);
                wallpaperPicker.setComponent(new ComponentName(RWGWallpaperChangerService.this.getPackageName(), WallpaperPickerActivity.class.getName()));
                wallpaperPicker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Forwards the intent's image URI, or an empty string if it has none; getExtras()
                // must be non-null here.
                wallpaperPicker.putExtra("imageuri", intent.getExtras().getString("imageuri", ""));
                startActivity(wallpaperPicker);
                return;
            } else if (takenaction.equalsIgnoreCase("action_dismiss")) {
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(lastfolderid);
                return;
            } else if (takenaction.equalsIgnoreCase("action_recurring_notification")) {
                return;
            } else if (takenaction.equalsIgnoreCase("action_immidiateWallpaperChange") ||
                    takenaction.equalsIgnoreCase("action_WallpaperChangeFromWidget")) {
                applyWallpaper(getApplicationContext(), currentFolder, selectedWallpaperImage, false);
                return;
            }

        }
    }


    /**
     * Each enabled folder gets an alarm at its next interval boundary plus up to 30 seconds of
     * random delay. Example: a folder created at 10:00 with a 30-minute interval, and now 11:10,
     * has 70 minutes elapsed. 70 / 30 gives 2 whole intervals, so temp is 60 minutes and diff is
     * 90 minutes, putting the alarm between 11:30:00 and 11:30:30.
     */
    private void scheduleAllFolders() {
        List<FolderInfo> listFolders = FolderInfo.getAllFolders();
        long currentmillis = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentmillis);
        c.set(Calendar.SECOND, 0);


        for (int i = 0; i < listFolders.size(); i++) {
            FolderInfo singlefolder = listFolders.get(i);
            if (singlefolder.getEnabled() == 0) {
                continue;
            }
            c.setTimeInMillis(singlefolder.getCreatedDateTime());
            long milliseconds = singlefolder.getOccurInMinutes() * 60 * 1000;
            // next interval boundary after now, counted from the folder's creation time
            long temp = (long) Math.floor((currentmillis - c.getTimeInMillis()) / (milliseconds)) * milliseconds;
            long diff = temp + (milliseconds);
            Random r = new Random();
            int randomadd = r.nextInt(30 * 1000);

            temp = diff + c.getTimeInMillis() + randomadd;
            scheduleAlarm(getApplicationContext(), singlefolder.getFolderId(), temp);
        }
    }


    /**
     * Sets a repeating alarm at 01:00 tomorrow and then daily that broadcasts
     * "action_schedule_all_folders". The fixed request code and the cancel first mean a repeat
     * call replaces the alarm rather than adding one.
     */
    public static void scheduleDailyReset(Context context) {
        Calendar midnightCal = Calendar.getInstance();
        midnightCal.setTimeInMillis(System.currentTimeMillis());
        midnightCal.set(Calendar.HOUR_OF_DAY, 1);
        midnightCal.set(Calendar.MINUTE, 0);
        midnightCal.set(Calendar.SECOND, 0);
        midnightCal.add(Calendar.DAY_OF_YEAR, 1);
        AlarmManager alarmManager;

        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, WallpaperServiceCallReceiver.class);
        intentAlarm.setAction("action_schedule_all_folders");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 222, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnightCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


    }

    /**
     * Records the planned time as the folder's last execution, then sets that folder's alarm. The
     * folder id is the request code, so the cancel and FLAG_UPDATE_CURRENT replace any earlier
     * alarm for the same folder.
     */
    private void scheduleAlarm(Context context, int folderid, Long timestamp) {
        FolderInfo.updateLastExecution(timestamp, folderid);
        AlarmManager alarmManager;

        alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, WallpaperServiceCallReceiver.class);
        intentAlarm.setAction("execute_wallpaper_change");
        intentAlarm.putExtra("_id", folderid);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, folderid, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        // From KitKat plain set() may be batched and delayed by the system; setExact keeps the
        // planned time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
        } else
            alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);

    }

    private void applyWallpaper(Context context, FolderInfo currentFolder, WallpaperImage selectedWallpaperImage, boolean popupAllowed) {
        // The last execution time is updated before either branch runs.
        FolderInfo.updateLastExecution(System.currentTimeMillis(), currentFolder.getFolderId());
        WindowManager mWindowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        // With popup set and allowed, the image goes to WallpaperApplier and the picker activity
        // also opens with its URI; the filter and fit settings are not used.
        if (currentFolder.getPopup() == 1& popupAllowed==true) {
            WallpaperApplier.applyWallpaper(null, context, currentFolder, selectedWallpaperImage, mWindowManager);
            Intent wallpaperPickerdialog = new Intent(Intent.ACTION_SET_WALLPAPER);
            wallpaperPickerdialog.setComponent(new ComponentName(context.getPackageName(), WallpaperPickerActivity.class.getName()));
            wallpaperPickerdialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wallpaperPickerdialog.putExtra("imageuri", selectedWallpaperImage.getImageUri());
            context.startActivity(wallpaperPickerdialog);
            return;
        } else {
            // Filter type 1 is grayscale and 2 is sepia, and any other unlisted value keeps
            // "original". Type 3 has range 2, so nextInt yields 0 or 1 and picks one of the first
            // two entries of arrayFiltertypes.
            String filterstring = "original";
            if (currentFolder.getFilterType() == 1)
                filterstring = "grayscale";
            else if (currentFolder.getFilterType() == 2)
                filterstring = "sepia";
            else if (currentFolder.getFilterType() == 3) {
                String[] filtertypes = context.getResources().getStringArray(R.array.arrayFiltertypes);
                Random rn = new Random();
                int randomminvalue = 0;
                int randommaxvalue = 1;
                int range = randommaxvalue - randomminvalue + 1;
                int randomNum = rn.nextInt(range) + randomminvalue;
                filterstring = filtertypes[randomNum];
            }

            // Fill type 1 fills the screen; any other value fits.
            String fittype = "autofit";
            if (currentFolder.getFillType() == 1)
                fittype = "autofill";
            // Failures while setting the wallpaper are swallowed, so the caller sees no error.
            try {
                new WallpaperSetter(filterstring, fittype).applyWallpaper(selectedWallpaperImage.getImageUri(),
                        mWindowManager, currentFolder, selectedWallpaperImage);
            } catch (Exception e) {

            }


        }
    }

    /**
     * Checks whether today's weekday is among the folder's days. When both start and end hours are
     * non-zero, now must also fall within that window today. An hour of 0 means unset, so a folder
     * with either hour at 0 is gated by its days only.
     */
    public static boolean isActiveNow(FolderInfo folder) {
        long timeNow = System.currentTimeMillis();


        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(timeNow);
        int currentday = calendarNow.get(java.util.Calendar.DAY_OF_WEEK);
        int convertedday = -1;
        // Calendar counts Sunday as 1 through Saturday as 7; this maps them to the digits 0 to 6
        // searched for in the days string.
        if (currentday == 1) convertedday = 0;
        else if (currentday == 2) convertedday = 1;
        else if (currentday == 3) convertedday = 2;
        else if (currentday == 4) convertedday = 3;
        else if (currentday == 5) convertedday = 4;
        else if (currentday == 6) convertedday = 5;
        else if (currentday == 7) convertedday = 6;


        // A substring check, so a days string containing "3" is active on Wednesday.
        boolean bactive = folder.getDays().contains(String.valueOf(convertedday));

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(timeNow);

        if (folder.getStartHours() > 0) {
            // Midnight is stored as 24; as a start it is 00:00 today, not tomorrow.
            calendarStart.set(Calendar.HOUR_OF_DAY, folder.getStartHours() % 24);
            if (folder.getStartMinutes() > 0)
                calendarStart.set(Calendar.MINUTE, folder.getStartMinutes());
            else calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
        }

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(timeNow);
        if (folder.getEndHours() > 0) {
            // The lenient calendar rolls an end hour of 24 over to 00:00 tomorrow, so the window
            // runs to midnight. Example: with start 9:00, end 17:30 and now 18:00, the result is
            // false.
            calendarEnd.set(Calendar.HOUR_OF_DAY, folder.getEndHours());
            if (folder.getEndMinutes() > 0)
                calendarEnd.set(Calendar.MINUTE, folder.getEndMinutes());
            else calendarEnd.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.SECOND, 0);
        }
        // The window is applied only here, with both hours non-zero; now must lie between start
        // and end inclusive.
        if (folder.getStartHours() > 0 && folder.getEndHours() > 0) {
            if (folder.getStartHours() > 0 && folder.getEndHours() > 0) {
                if (timeNow < calendarStart.getTimeInMillis() || timeNow > calendarEnd.getTimeInMillis())
                    bactive = false;
            }
            if (folder.getStartHours() > 0 && folder.getEndHours() == 0) {
                if (timeNow < calendarStart.getTimeInMillis())
                    bactive = false;
            }
            if (folder.getStartHours() == 0 && folder.getEndHours() > 0) {
                if (timeNow > calendarEnd.getTimeInMillis())
                    bactive = false;
            }

        }
        return bactive;
    }


}
