/*
 * Drives the main screen under Robolectric. The static helpers seed folders through FolderInfo,
 * launch MainActivity with the intro marked as shown, and wait for the folder RecyclerView to
 * settle at an expected row count, because its loading and filtering run off the main thread.
 * Tests then click rows, menu items and dialog buttons, idling the main looper after each click so
 * posted work runs before the next assertion. Results are read back from the database, shared
 * preferences and the shadows' records of started activities, services and dialogs.
 */
package com.draritro.autochangewallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen is tall so that RecyclerView lays out every row these tests add, which keeps
 * getChildCount equal to the number of folders shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HomeTest {

    /**
     * Inserts an enabled folder that is active every day from 07:05 to 23:58 and changes every 30
     * minutes. It returns what insertFolder gives back so tests can read the id. The row texts
     * checked in folderListRowsSwitchTapDeleteAndSearch come from these values.
     */
    static FolderInfo folder(String name) {
        FolderInfo f = new FolderInfo();
        f.setName(name);
        f.setDays("0, 1, 2, 3, 4, 5, 6, ");
        f.setEnabled(1);
        f.setOccurInMinutes(30);
        f.setStartHours(7);
        f.setStartMinutes(5);
        f.setEndHours(23);
        f.setEndMinutes(58);
        return FolderInfo.insertFolder(f);
    }

    /** Idles the main looper until the condition holds; loaders and filters run on other threads. */
    static void until(BooleanSupplier done) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Makes at most 1000 waits of 10 ms, about ten seconds. On timeout it returns quietly and
        // the caller's own assertion reports the failure.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ActivityController<MainActivity> launch(boolean note) {
        // Marks the intro as shown so no spotlight covers the screen. It sets donotshow_note to
        // the inverse of note, so only launch(true) lets the note dialog appear.
        MyApplication.prefs.edit().putBoolean("firsttime_introshown", true).putBoolean("donotshow_note", !note).commit();
        // setup runs create, start, resume and the first layout; the idle after it lets whatever
        // those steps posted to the main looper run.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static RecyclerView list(MainActivity a, int rows) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.recyclerFolders);
        // Waits for the adapter to reach the count and then asserts it, so a timeout fails with
        // both the expected and the actual count.
        until(() -> rv.getChildCount() == rows);
        assertEquals(rows, rv.getChildCount());
        return rv;
    }

    static View row(RecyclerView rv, String name) {
        // Matches rows by the displayed name after spaces are collapsed. A missing name throws an
        // AssertionError that carries the name.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i), R.id.txtFolderName).equals(name)) return rv.getChildAt(i);
        throw new AssertionError(name);
    }

    static String text(View v, int id) {
        // Collapses runs of spaces to one, so padded texts such as a time range compare equal to
        // single-spaced strings.
        return ((TextView) v.findViewById(id)).getText().toString().replaceAll(" +", " ");
    }

    static void tap(Menu m, int id) {
        // performIdentifierAction only returns false for an unknown id, so the item is asserted
        // first to make a wrong id fail loudly.
        assertNotNull(m.findItem(id));
        m.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void nav(MainActivity a, int id) {
        tap(((NavigationView) a.findViewById(R.id.nav_view)).getMenu(), id);
    }

    static void ok(AlertDialog d) {
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity's intent, unwrapped from a chooser. */
    static Intent next(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Share intents arrive wrapped in ACTION_CHOOSER with the real intent in EXTRA_INTENT; any
        // other intent is returned as it is.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    /**
     * Checks the title, the fab and the single seeded row. It then clicks each ImageButton in the
     * toolbar and expects the drawer at the start edge to end up open.
     */
    @Test
    public void openShowsToolbarDrawerFabAndFolders() throws Exception {
        folder("Beach");
        MainActivity a = launch(false).get();
        Toolbar tb = a.findViewById(R.id.toolbar);
        assertEquals(a.getString(R.string.app_name), tb.getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        assertEquals("Beach", text(list(a, 1).getChildAt(0), R.id.txtFolderName));
        for (int i = 0; i < tb.getChildCount(); i++)
            if (tb.getChildAt(i) instanceof ImageButton) tb.getChildAt(i).performClick();
        // The drawer slides as it is drawn: wait out the slide, then draw a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 1x1 bitmap is enough to run a draw pass over the decor view.
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /**
     * The spotlight is expected as the decor view's last child. The method returns null when that
     * child is something else, so tests can assert its absence.
     */
    static SpotlightView spotlight(MainActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View v = decor.getChildAt(decor.getChildCount() - 1);
        return v instanceof SpotlightView ? (SpotlightView) v : null;
    }

    /**
     * Builds the activity without launch, so firsttime_introshown stays unset and the first-run
     * spotlight appears before any fragment is attached. Clicking the spotlight must attach
     * HomeFragment under the tag "fragment" and start FolderInfoActivity with action intro. The
     * help item must then bring the spotlight back.
     */
    @Test
    public void firstLaunchAndHelpSpotlightTheFabThenOpenTheTour() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getFragmentManager().findFragmentByTag("fragment"));
        spotlight(a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragmentManager().findFragmentByTag("fragment") instanceof HomeFragment);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FolderInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("intro", i.getAction());
        assertNull(spotlight(a));
        nav(a, R.id.nav_help);
        assertNotNull(spotlight(a));
    }

    /**
     * Beach gets one image and Mountains none, so both branches of the count text are covered. The
     * range shows 11:58 PM because folder stores hour 23, which reads as 23 - 12 = 11 in 12-hour
     * form.
     */
    @Test
    public void folderListRowsSwitchTapDeleteAndSearch() throws Exception {
        FolderInfo beach = folder("Beach");
        WallpaperImage img = new WallpaperImage();
        img.setFolderId(beach.getFolderId());
        img.setImageUri("/sdcard/Pictures/a.jpg");
        WallpaperImage.insertImage(img);
        folder("Mountains");
        MainActivity a = launch(false).get();
        RecyclerView rv = list(a, 2);
        View row = row(rv, "Beach");
        assertEquals("(1 images)", text(row, R.id.txtImageCount));
        assertEquals("30", text(row, R.id.txtIntervalTimeValue));
        assertEquals("Start time: 07:05 AM - End time: 11:58 PM", text(row, R.id.txtTimeRange));
        assertEquals("(no images)", text(row(rv, "Mountains"), R.id.txtImageCount));

        // Unchecking the switch must write enabled 0 and ask the service to reschedule every
        // folder.
        row.findViewById(R.id.chkEnable).performClick();
        assertEquals(0, FolderInfo.getFolder(beach.getFolderId()).getEnabled());
        assertEquals("action_schedule_all_folders", shadowOf(a.getApplication()).getNextStartedService().getAction());

        // The row click opens the folder's editor with the id in the _id extra. The default of 0
        // makes a missing extra fail the equality.
        row.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FolderInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(beach.getFolderId(), i.getIntExtra("_id", 0));

        ((EditText) a.findViewById(R.id.txtSearch)).setText("mount");
        // Lowercase "mount" still matches Mountains, which leaves one row.
        list(a, 1);
        row(rv, "Mountains").findViewById(R.id.imgDelete).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete click only shows the dialog, so both folders remain until OK is pressed.
        assertEquals(2, FolderInfo.getAllFolders().size());
        ok(d);
        list(a, 0);
        assertEquals(1, FolderInfo.getAllFolders().size());
    }

    /** Case-insensitive substring search that stays right when the list reloads or a row goes while filtered. */
    @Test
    public void searchFilterFollowsReloadsAndDeletes() throws Exception {
        // With confirmation off, a delete click removes the folder at once. Trace: "EA" keeps
        // Beach and Bear (2 rows), deleting Bear leaves Beach (1), clearing the search shows Beach
        // and Mountains (2), and "EA" again shows only Beach (1).
        MyApplication.prefs.edit().putBoolean("isConfirmOnDelete", false).commit();
        FolderInfo beach = folder("Beach");
        folder("Bear");
        folder("Mountains");
        ActivityController<MainActivity> c = launch(false);
        RecyclerView rv = list(c.get(), 3);
        EditText search = c.get().findViewById(R.id.txtSearch);
        search.setText("EA");
        list(c.get(), 2);
        row(rv, "Bear").findViewById(R.id.imgDelete).performClick();
        list(c.get(), 1);
        search.setText("");
        list(c.get(), 2);
        search.setText("EA");
        list(c.get(), 1);
        // Bean is added and Beach is renamed Seabed directly in the database. Pause and resume
        // reload the list, and the still-active filter must apply to the new data, giving Seabed
        // and Bean.
        folder("Bean");
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("name", "Seabed");
        v.put("starthours", 0);
        FolderInfo.updateFolder(v, beach.getFolderId());
        c.pause().resume();
        list(c.get(), 2);
        // Setting starthours to 0 must make the row show no time range at all.
        assertEquals("", text(row(rv, "Seabed"), R.id.txtTimeRange));
        row(rv, "Bean");
        search.setText("");
        list(c.get(), 3);
        row(rv, "Mountains");
    }

    /**
     * The first three preference rows are clicked by position, so their order must stay dark
     * theme, 24-hour format, then confirm on delete. Each click flips one boolean. A fresh
     * MainActivity and the folder editor must both pick up the dark theme.
     */
    @Test
    public void settingsAreStoredAndHonoured() throws Exception {
        FolderInfo beach = folder("Beach");
        MainActivity a = launch(false).get();
        nav(a, R.id.nav_setting);
        ListView prefs = a.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(android.R.id.list);
        for (int p = 0; p < 3; p++) prefs.performItemClick(null, p, p);
        assertTrue(MyApplication.prefs.getBoolean("isDarkTheme", false));
        assertTrue(MyApplication.prefs.getBoolean("is24hourformat", false));
        assertFalse(MyApplication.prefs.getBoolean("isConfirmOnDelete", true));

        MainActivity b = launch(false).get();
        assertEquals(R.style.ThemeBaseDark, (int) shadowOf(b).callGetThemeResId());
        FolderInfoActivity e = Robolectric.buildActivity(FolderInfoActivity.class,
                new Intent().putExtra("_id", beach.getFolderId())).setup().get();
        assertEquals(R.style.ThemeBaseDark, (int) shadowOf(e).callGetThemeResId());
    }

    /**
     * Pressing OK alone leaves donotshow_note false, so the next launch shows the note again.
     * Ticking skip before OK stores the choice, so the third launch adds no dialog and the shown
     * count stays at two.
     */
    @Test
    public void noteDialogUntilDontShowAgain() throws Exception {
        launch(true);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ok(d);
        assertFalse(MyApplication.prefs.getBoolean("donotshow_note", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.skip).performClick();
        ok(d);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * The share item must send this package's store link through a chooser. Both suggest entries
     * must build an email intent to the support address, and the ad item must open a market URI.
     */
    @Test
    public void shareMailAndMarketIntents() throws Exception {
        MainActivity a = launch(false).get();
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        String pkg = a.getPackageName();
        nav(a, R.id.nav_share);
        Intent i = next(a);
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, i.getStringExtra(Intent.EXTRA_TEXT));
        nav(a, R.id.nav_suggest);
        assertEquals("support@mail.example", next(a).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(menu, R.id.action_suggest);
        i = next(a);
        assertEquals("message/rfc822", i.getType());
        assertEquals("support@mail.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(menu, R.id.action_ad1);
        assertEquals("market://details?id=com.example.recentapps", next(a).getDataString());
    }

    /**
     * Hour 12 is noon and must read PM.
     */
    @Test
    public void formatTimeKeepsNoonAsPm() {
        assertEquals("12:30 PM", AppIntents.formatTime(12, 30));
    }
}
