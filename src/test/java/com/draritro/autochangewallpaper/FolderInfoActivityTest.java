/*
 * Robolectric tests that drive FolderInfoActivity through its views and dialogs. Each test then
 * checks both the stored FolderInfo row and the texts and checkboxes the screen shows. Small
 * helpers open the editor, tap views or toggle buttons, answer dialogs and flush the main looper.
 * stored and shown pack a folder's fields into single strings, compared as a whole. The tests
 * expect each one to start with no folders, so row() is the folder the test itself made.
 */
package com.draritro.autochangewallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.FoldersContentProvider;
import com.draritro.autochangewallpaper.data.ImagesContentProvider;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.wooplr.spotlight.SpotlightView;

import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The folder editor driven as a user would: the tour, new folders, edits, images, delete and leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderInfoActivityTest {

    /**
     * Marking the tour as seen keeps the spotlight tour from starting in every test. Only the tour
     * test clears the flag again.
     */
    @Before
    public void tourAlreadySeen() {
        MyApplication.prefs.edit().putBoolean("firsttime_introshown", true).commit();
    }

    /**
     * Runs every task posted to the main looper, so dialogs, clicks and saves have finished before
     * anything is asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FolderInfoActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume.
        FolderInfoActivity a = Robolectric.buildActivity(FolderInfoActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static FolderInfoActivity open(int id) {
        // The tests open id 0 and afterwards find exactly one stored folder, so an editor opened
        // on id 0 leaves a folder row behind.
        return open(new Intent().putExtra("_id", id));
    }

    /**
     * Clicks the view, then idles so whatever the click posted has run.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps button p of a toggle switch. */
    static void tap(Activity a, int id, int p) {
        ((ViewGroup) a.findViewById(id)).getChildAt(p).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static FolderInfo row() {
        // The first folder in the stored list. The tests call it once only a single folder exists,
        // or to compare ids.
        return FolderInfo.getAllFolders().get(0);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only works when the latest dialog is a support AlertDialog.
     */
    static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Depth-first, parent before children. Returns the first view of the type, or null when the
     * tree has none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Types into the open text dialog and presses OK. */
    static void enter(String s) {
        // Assumes the dialog's first EditText is its input field.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(s);
        press(Dialog.BUTTON_POSITIVE);
    }

    static void pickTime(int h, int m) {
        // Sets the time the way a user would, then confirms with the positive button so the
        // activity's listener runs.
        TimePickerDialog d = (TimePickerDialog) dialog();
        d.updateTime(h, m);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View top(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The decor view's last child is drawn on top, which is where an active SpotlightView
        // sits.
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    static String stored(FolderInfo f) {
        // Minutes are not zero-padded and the three type codes run together. The defaults give
        // "7:0-23:58" and "001": filter 0, order 0, fill 1.
        return f.getName() + "|" + f.getOccurInMinutes() + "|" + f.getStartHours() + ":" + f.getStartMinutes() + "-" + f.getEndHours() + ":"
                + f.getEndMinutes() + "|" + f.getDays() + "|" + f.getFilterType() + f.getImageChangeOrder() + f.getFillType() + "|" + f.getBlur()
                + "/" + f.getBlurRadius() + "|" + f.getPopup() + f.getNotification() + f.getVibrate() + f.getWakeUp() + f.getEnabled();
    }

    static String shown(Activity a) {
        // The seven texts are joined with "|", then the six checkboxes follow as one digit each, 1
        // for checked. The order is scrollable, blur, popup, notification, vibrate, wake-up.
        String s = "";
        for (int id : new int[]{R.id.txtFolderName, R.id.txtTimeInterval, R.id.txtStartTime, R.id.txtEndTime, R.id.txtDays,
                R.id.txtFilterType, R.id.txtImageChangeOrder})
            s += text(a, id) + "|";
        for (int id : new int[]{R.id.chkScrollable, R.id.chkIsBlur, R.id.chkPopup, R.id.chkNotification, R.id.chkVibrate, R.id.chkWakeup})
            s += ((Checkable) a.findViewById(id)).isChecked() ? 1 : 0;
        return s;
    }

    @Test
    public void tourStepsThroughSixSpotlightsThenDeletesItsFolderAndCloses() {
        // With the flag set in tourAlreadySeen, a plain open shows no spotlight.
        assertFalse(top(open(new Intent())) instanceof SpotlightView);
        MyApplication.prefs.edit().putBoolean("firsttime_introshown", false).commit();
        // Once the flag is cleared, a plain open starts the tour and sets the flag again at once.
        assertTrue(top(open(new Intent())) instanceof SpotlightView);
        assertTrue(MyApplication.prefs.getBoolean("firsttime_introshown", false));

        // An "intro" action starts the tour whatever the flag holds. While the tour runs, its own
        // folder is stored and becomes row().
        FolderInfoActivity a = open(new Intent("intro"));
        int tourFolder = row().getFolderId();
        assertEquals("Choose images|Filter|Interval|Time range|Days|Folder name|", tour(a));
        // The two plain opens each left a folder. The tour's folder is gone after its last step,
        // so row() is now a different one.
        assertEquals(2, FolderInfo.getAllFolders().size());
        assertNotEquals(tourFolder, row().getFolderId());

        // Help's tour on a folder the user already has leaves that folder in place.
        tour(open(new Intent("intro").putExtra("_id", row().getFolderId())));
        assertEquals(2, FolderInfo.getAllFolders().size());
    }

    /** Taps through the six spotlights; the headings they showed. */
    static String tour(FolderInfoActivity a) {
        // Each click on the spotlight moves to the next step. The heading is read from the first
        // TextView inside the spotlight.
        String headings = "";
        for (int step = 0; step < 6; step++) {
            View spot = top(a);
            assertTrue(spot instanceof SpotlightView);
            headings += find(spot, TextView.class).getText() + "|";
            spot.performClick();
            idle();
        }
        assertFalse(top(a) instanceof SpotlightView);
        // After the sixth step no spotlight is left and the editor is closing.
        assertTrue(a.isFinishing());
        return headings;
    }

    @Test
    public void fabCreatesFolderWithDefaults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.fab).performClick();
        // The intent the FAB started is replayed into a real editor.
        FolderInfoActivity a = open(shadowOf(main).getNextStartedActivity());
        // These are the defaults packed by stored: 30-minute interval, 7:00 to 23:58, every day,
        // fill type 1, no blur with radius 30, and notification and enabled on.
        assertEquals("My wallpapers|30|7:0-23:58|0, 1, 2, 3, 4, 5, 6, |001|0/30|01001", stored(row()));
        assertEquals("My wallpapers|Interval (minutes): 30|Start time: 07:00 AM|End time: 11:58 PM|"
                + "Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday|ORIGINAL|RANDOM|100100", shown(a));
        assertFalse(top(a) instanceof SpotlightView);
    }

    @Test
    public void editsAreSavedAndShownBack() {
        FolderInfoActivity a = open(0);
        tap(a, R.id.viewRenameFolder);
        enter("Beach");
        tap(a, R.id.viewRepeat);
        enter("45");
        tap(a, R.id.viewStartTimeRange);
        pickTime(8, 15);
        tap(a, R.id.viewEndTimeRange);
        pickTime(21, 5);
        // Toggle button 0 is Sunday, so this switches Sunday off. Button 2 of the filter switch is
        // sepia, and button 1 of the order switch is in sequence.
        tap(a, R.id.switchDays, 0);
        tap(a, R.id.switchFilterType, 2);
        tap(a, R.id.switchImageChangeOrder, 1);
        tap(a, R.id.viewScrollable);
        tap(a, R.id.viewIsBlur);
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewBlurPreview).getVisibility());
        View seek = a.findViewById(R.id.seekBlurLevel);
        ImageView preview = a.findViewById(R.id.imgBlurPreview);
        Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Pressing and releasing at the seek bar's right edge takes the blur level to its maximum,
        // which is stored as 70 below.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            seek.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, seek.getWidth() - 1, 5, 0));
        // The preview bitmap must change, which shows the blur is redrawn as the level moves.
        assertFalse(before.sameAs(((BitmapDrawable) preview.getDrawable()).getBitmap()));
        tap(a, R.id.viewShowPopup);
        tap(a, R.id.viewVibrate);
        tap(a, R.id.viewWakeup);

        tap(a, R.id.viewNotificationURI);
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registering the tone with the MediaPlayer shadow lets a player given this uri prepare it
        // during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, tone), new ShadowMediaPlayer.MediaInfo());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals("Notification tone: 7", text(a, R.id.txtNotificationTone));
        assertEquals(tone.toString(), row().getNotificationSoundUri());
        // Switching notifications off hides the tone row as well.
        tap(a, R.id.viewShowNotification);
        assertEquals(View.GONE, a.findViewById(R.id.viewNotificationURI).getVisibility());

        // Traced: Sunday off gives "1,...,6,", sepia 2, in sequence 1, scrollable off gives fill
        // 0, and blur 1/70. Then popup, notification, vibrate, wake-up and enabled come out as 1,
        // 0, 1, 1, 1.
        assertEquals("Beach|45|8:15-21:5|1,2,3,4,5,6,|210|1/70|10111", stored(row()));
        String expected = "Beach|Interval (minutes): 45|Start time: 08:15 AM|End time: 09:05 PM|"
                + "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday|SEPIA|IN SEQUENCE|011011";
        assertEquals(expected, shown(a));
        // A fresh editor on the same id shows the same, so every value came back from storage
        // rather than from the old views.
        assertEquals(expected, shown(open(row().getFolderId())));
    }

    @Test
    public void daysRoundTripIntervalMinimumAndMidnight() {
        FolderInfoActivity a = open(0);
        // Starting from all days, switching off 0, 2 and 4 leaves Monday, Wednesday, Friday and
        // Saturday. The text joins names without a trailing comma.
        for (int day : new int[]{0, 2, 4}) tap(a, R.id.switchDays, day);
        assertEquals("1,3,5,6,", row().getDays());
        assertEquals("Monday,Wednesday,Friday,Saturday", text(a, R.id.txtDays));
        for (int day : new int[]{1, 3, 5, 6}) tap(a, R.id.switchDays, day);
        assertEquals("", row().getDays());
        assertEquals("", text(a, R.id.txtDays));
        // Stored days come out sorted, "1,3,", even though 3 was tapped before 1.
        tap(a, R.id.switchDays, 3);
        tap(a, R.id.switchDays, 1);

        tap(a, R.id.viewRepeat);
        enter("1");
        // An interval of 1 is raised to the minimum of 3.
        assertEquals(3, row().getOccurInMinutes());
        tap(a, R.id.viewRepeat);
        // An empty entry keeps the previous interval of 3.
        enter("");
        assertEquals("Interval (minutes): 3", text(a, R.id.txtTimeInterval));

        tap(a, R.id.viewStartTimeRange);
        pickTime(0, 0);
        tap(a, R.id.viewEndTimeRange);
        pickTime(0, 30);
        // Part 2 of the packed string is the time range. Midnight is stored as hour 24, so 0:00
        // becomes 24:0 and 0:30 becomes 24:30.
        assertEquals("24:0-24:30|1,3,", stored(row()).split("\\|")[2] + "|" + row().getDays());
        assertEquals("Start time: 12:00 AM", text(a, R.id.txtStartTime));
        assertEquals("End time: 12:30 AM", text(a, R.id.txtEndTime));

        // The 24-hour setting is read when the editor is created, so a new editor is needed to see
        // it.
        MyApplication.prefs.edit().putBoolean("is24hourformat", true).commit();
        FolderInfoActivity b = open(row().getFolderId());
        // The toggle positions are rebuilt from the stored "1,3," string.
        assertEquals("[1, 3]", ((MultipleToggleSwitch) b.findViewById(R.id.switchDays)).getCheckedTogglePositions().toString());
        assertEquals("Monday,Wednesday|Start time: 24:00|End time: 24:30",
                text(b, R.id.txtDays) + "|" + text(b, R.id.txtStartTime) + "|" + text(b, R.id.txtEndTime));
    }

    @Test
    public void chosenImagesAreStoredAndShownAndCancelRemovesOne() throws Exception {
        // Two 40x30 PNGs go into the public Pictures folder, so the photo picker has something to
        // list.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        FolderInfoActivity a = open(0);
        tap(a, R.id.viewChooseImages);
        // The positive answer to the prompt leads to a storage permission request with code 1234.
        press(Dialog.BUTTON_POSITIVE);
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(1234, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(perm);
        // The grant is delivered by hand, because the request alone does not call the activity
        // back in the test.
        a.onRequestPermissionsResult(1234, perm, new int[]{0});

        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The picker is built from the intent the editor started. Its first two rows are chosen,
        // its button confirms, and its result is fed back to the editor.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        ViewGroup rows = (ViewGroup) find(picker.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        int id = row().getFolderId();
        // Stored paths keep the order in which they were picked.
        assertEquals(paths.toString(), WallpaperImage.getImageUris(id).toString());
        ViewGroup thumbs = a.findViewById(R.id.selected_photos_container);
        assertEquals(2, thumbs.getChildCount());
        // The cancel view on the first thumbnail removes both that image's row and its thumbnail.
        thumbs.getChildAt(0).findViewById(R.id.viewCancelImage).performClick();
        idle();
        assertEquals("[" + paths.get(1) + "]", WallpaperImage.getImageUris(id).toString());
        ContentValues comment = new ContentValues();
        comment.put("comment", "kept");
        String[] folderArg = {String.valueOf(id)};
        Uri image = Uri.parse(ImagesContentProvider.CONTENT_URI + "/" + WallpaperImage.getImagesForFolder(id).get(0).getImageId());
        // Each provider updates one row, chosen by the id in its uri together with the selection.
        assertEquals(1, a.getContentResolver().update(image, comment, "folderid = ?", folderArg));
        comment.put("name", "kept");
        comment.remove("comment");
        assertEquals(1, a.getContentResolver().update(Uri.parse(FoldersContentProvider.CONTENT_URI + "/" + id), comment, "_id = ?", folderArg));
        // Updating the rows does not bring back a thumbnail.
        assertEquals(1, thumbs.getChildCount());
        tap(a, R.id.viewChooseImages);
        // Opening the picker again passes the remaining path as already selected.
        assertEquals(paths.subList(1, 2), shadowOf(a).getNextStartedActivityForResult().intent.getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void deleteAsksUnlessConfirmIsOff() {
        FolderInfoActivity a = open(0);
        int id = row().getFolderId();
        tap(a, R.id.viewDelete);
        assertEquals("Delete this folder?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the folder and the editor open.
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(1, FolderInfo.getAllFolders().size());
        assertFalse(a.isFinishing());
        tap(a, R.id.viewDelete);
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(FolderInfo.getAllFolders().isEmpty());
        assertNull(FolderInfo.getFolder(id));
        assertTrue(a.isFinishing());

        MyApplication.prefs.edit().putBoolean("isConfirmOnDelete", false).commit();
        a = open(0);
        // Keeps the last dialog so the next check can prove that no new one appeared.
        Dialog before = dialog();
        tap(a, R.id.viewDelete);
        // With confirmation off, a tap deletes at once and closes the editor without a dialog.
        assertSame(before, dialog());
        assertTrue(FolderInfo.getAllFolders().isEmpty());
        assertTrue(a.isFinishing());
    }

    /** Opens an editor on a folder active all day every day, leaves it, returns the started service actions. */
    static String leave(int enabled, boolean finish) {
        FolderInfo f = new FolderInfo();
        f.setDays("0,1,2,3,4,5,6,");
        f.setEnabled(enabled);
        FolderInfo.insertFolder(f);
        // The editor is opened on the folder just inserted, so its enabled flag and days are what
        // the activity sees.
        ActivityController<FolderInfoActivity> c = Robolectric.buildActivity(FolderInfoActivity.class,
                new Intent().putExtra("_id", f.getFolderId())).setup();
        // finish before pause and stop imitates leaving with Back. Without it, the stop imitates
        // going to the background.
        if (finish) c.get().finish();
        c.pause().stop();
        String actions = "";
        // Drains the queue of started services, oldest first, writing each action followed by its
        // "_id" extra, which is 0 when absent.
        for (Intent i; (i = shadowOf(c.get().getApplication()).getNextStartedService()) != null; )
            actions += i.getAction() + i.getIntExtra("_id", 0) + " ";
        return actions;
    }

    @Test
    public void leavingChangesNowReschedulesAndSetsDailyReset() {
        long now = System.currentTimeMillis();
        String actions = leave(1, true);
        int id = row().getFolderId();
        // Leaving an enabled folder starts an immediate change for that folder, then a reschedule
        // of all folders.
        assertEquals("action_immidiateWallpaperChange" + id + " action_schedule_all_folders0 ", actions);
        AlarmManager am = (AlarmManager) MyApplication.appContext.getSystemService(AlarmManager.class);
        // The reschedule also sets a daily repeating alarm that sends
        // "action_schedule_all_folders".
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("action_schedule_all_folders", shadowOf(alarm.operation).getSavedIntent().getAction());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("1:0:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND));
        // The next 1:00 is at most a day away. The 26-hour bound leaves some slack beyond that.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() - now < 26 * 3600_000L);

        // A disabled folder gets no immediate change, only the reschedule.
        assertEquals("action_schedule_all_folders0 ", leave(0, true));
        // Stopping without finishing starts no services at all.
        assertEquals("", leave(1, false));
    }
}
