/*
 * Robolectric tests of the app's marketing flows: each test presets counters in the shared
 * preferences, launches MainActivity, and follows the intents the app starts, such as rating and
 * feedback popups, the community invite, the rate reminder dialog, and the about and more-apps
 * screens. Each test then checks the links these screens open and the preference values they
 * leave. home() seeds the same MyApplication.prefs object the app reads before every test. The
 * helpers build activities and idle the main looper so posted work has run. They also pop started
 * intents from the shadow application in order, so every check consumes exactly one intent and a
 * final null proves nothing else was started.
 */
package com.draritro.autochangewallpaper.marketing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draritro.autochangewallpaper.MainActivity;
import com.draritro.autochangewallpaper.MyApplication;
import com.draritro.autochangewallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
    /**
     * MARKET + PKG is the store details URI that every rate action in these tests is expected to
     * open.
     */
    static final String MARKET = "market://details?id=", PKG = "com.draritro.autochangewallpaper";
    static final String LINK = "https://www.facebook.com/pg/example-page/posts/";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    static final long DAY = 86400000L;
    SharedPreferences p;
    /**
     * Controller of the activity open() built most recently, kept so moreApps can drive that
     * activity through pause, stop and destroy.
     */
    static ActivityController<? extends Activity> last;

    @Before
    public void home() {
        p = MyApplication.prefs;
        p.edit().putBoolean("firsttime_introshown", true).putBoolean("donotshow_note", true).commit();
    }

    static void idle() {
        // Runs the main-looper tasks already due, so work posted while an activity was set up has
        // happened before the test checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        // setup() drives create, start, postCreate, resume and visible, like a real launch of the
        // home screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static Intent next() {
        // Removes and returns the earliest started intent not yet taken, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the next started intent names, as the system would. */
    static <T extends Activity> T open(Class<T> c) {
        Intent i = next();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from the intent the app sent, so the new activity sees the same extras through
        // getIntent().
        last = Robolectric.buildActivity(c, i).setup();
        idle();
        return c.cast(last.get());
    }

    static void assertView(String url) {
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener is attached, so a view without a
        // handler fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    static void drawer(MainActivity a, int id) {
        ((android.support.design.widget.NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** A finger tap on the n-th star. */
    static void rate(Activity a, int n) {
        RatingBar bar = (RatingBar) a.findViewById(R.id.ratingbar);
        // The x is the middle of the n-th of five equal star slots inside the padding. For
        // example, with width 500 and no padding, n = 3 gives 500 × 2.5 / 5 = 250, the centre of
        // the third star.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (n - .5f) / 5;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        idle();
    }

    static void press(AlertDialog d, int button) {
        // getButton only finds buttons on a dialog that has been created, which is why callers
        // pass a dialog that is showing.
        d.getButton(button).performClick();
        idle();
    }

    /** Launches home; the RateReminder dialog it shows, or null. */
    static AlertDialog reminder() {
        // Forgets dialogs from earlier launches, so getLatestAlertDialog can only return one made
        // by this launch.
        ShadowAlertDialog.reset();
        main();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was created but is no longer showing counts as no reminder.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void ratingPopupReminderAndDrawer() {
        // These counters make one launch both show the reminder and start the rating popup.
        // Because isGPlusclicked is set, the next intent must be the popup and not the community
        // invite.
        p.edit().putLong("launch_count", 7).putInt("countofratingask", 3).putBoolean("isGPlusclicked", true).commit();
        MainActivity a = main();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        RatingPopupActivity popup = open(RatingPopupActivity.class);
        // Three stars are expected to open the store page (the next check), set isRateclicked and
        // finish the popup.
        rate(popup, 3);
        assertView(MARKET + PKG);
        assertTrue(p.getBoolean("isRateclicked", false) && popup.isFinishing());
        press(reminder, BUTTON_POSITIVE);
        assertView(MARKET + PKG);
        drawer(a, R.id.nav_rateus);
        assertView(MARKET + PKG);
        // Restores the starting counters: with isRateclicked now set, the same values must bring
        // neither the reminder nor any started activity.
        p.edit().putInt("countofratingask", 3).putLong("launch_count", 7).commit();
        assertNull(reminder());
        assertNull(next());
    }

    @Test
    public void ratingPopupLowRatingAndClose() {
        // countofratingask 3 alone is expected to start the rating popup on launch.
        p.edit().putInt("countofratingask", 3).commit();
        main();
        RatingPopupActivity popup = open(RatingPopupActivity.class);
        // Closing without rating leaves isRateclicked false and starts nothing.
        click(popup, R.id.invite_friends_close);
        assertTrue(popup.isFinishing());
        assertFalse(p.getBoolean("isRateclicked", false));
        assertNull(next());

        // Built directly, not through home, to take the low-rating path on a fresh popup.
        popup = Robolectric.buildActivity(RatingPopupActivity.class).setup().get();
        // Two stars still set isRateclicked and finish the popup, but they lead to the feedback
        // popup and not the store.
        rate(popup, 2);
        assertTrue(p.getBoolean("isRateclicked", false) && popup.isFinishing());
        // Set before open() builds the feedback popup, so the check that follows shows that
        // building it resets launch_count to 0.
        p.edit().putLong("launch_count", 5).commit();
        FeedbackPopupActivity feedback = open(FeedbackPopupActivity.class);
        assertEquals(0, p.getLong("launch_count", -1));
        click(feedback, R.id.invite_friends_close);
        // Closing the feedback popup is expected to show this toast.
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void popupCyclesOverLaunches() {
        // Record the launch numbers at which each popup was started, for example "4 9 14 19 ".
        String rating = "", invite = "";
        for (int i = 1; i <= 22; i++) {
            main();
            // Drains every intent this launch started; any activity other than the two popups
            // fails the test.
            for (Intent n; (n = next()) != null; ) {
                String c = n.getComponent().getClassName();
                if (c.equals(RatingPopupActivity.class.getName())) rating += i + " ";
                else if (c.equals(GoogleCommunityInviteActivity.class.getName())) invite += i + " ";
                else fail(c);
            }
        }
        // The rating popup comes every fifth launch from the fourth. The invite comes at 2, 9, 13
        // and 20, gaps of 7, 4 and 7, so launch 9 starts both.
        assertEquals("4 9 14 19 ", rating);
        assertEquals("2 9 13 20 ", invite);
        // Once both were clicked, eleven more launches start nothing, more than either popup's
        // gap.
        p.edit().putBoolean("isRateclicked", true).putBoolean("isGPlusclicked", true).commit();
        for (int i = 1; i <= 11; i++) {
            main();
            assertNull(next());
        }
    }

    @Test
    public void rateReminderCounting() {
        // The first seven launches show no reminder.
        for (int i = 1; i <= 7; i++)
            assertNull(reminder());
        // The eighth launch shows it; declining sets isSecondTime and resets launch_count to 0.
        press(reminder(), BUTTON_NEGATIVE);
        assertTrue(p.getBoolean("isSecondTime", false));
        assertEquals(0, p.getLong("launch_count", -1));
        long now = System.currentTimeMillis();
        // After a decline, seven counted launches are not enough when the first launch was 7 days
        // ago, but they are when it was 9 days ago.
        p.edit().putLong("launch_count", 7).putLong("date_firstlaunch", now - 7 * DAY).commit();
        assertNull(reminder());
        p.edit().putLong("launch_count", 7).putLong("date_firstlaunch", now - 9 * DAY).commit();
        assertNotNull(reminder());
        p.edit().putBoolean("dontshowagain", true).commit();
        assertNull(reminder());
        // Only one of the two launches since launch_count was set to 7 added to it, since it ends
        // at 8.
        assertEquals(8, p.getLong("launch_count", -1));
    }

    @Test
    public void communityInvite() {
        // A count of 1 is expected to start the community invite on this launch.
        p.edit().putInt("gcommunityinvitecount", 1).commit();
        MainActivity a = main();
        GoogleCommunityInviteActivity invite = open(GoogleCommunityInviteActivity.class);
        // The invite image opens the community link and sets isGPlusclicked.
        click(invite, R.id.invite_friends_image);
        assertView(LINK);
        assertTrue(p.getBoolean("isGPlusclicked", false));
        click(invite, R.id.invite_friends_close);
        assertTrue(invite.isFinishing());
        // The home screen's own join view opens the same link.
        click(a, R.id.viewJoinGPlus);
        assertView(LINK);
    }

    @Test
    public void aboutScreen() {
        drawer(main(), R.id.nav_about);
        Intent i = next();
        assertEquals(aboutAppActivity.class.getName(), i.getComponent().getClassName());
        // Left unshown: once laid out, its ad image is fetched from the internet.
        aboutAppActivity about = Robolectric.buildActivity(aboutAppActivity.class, i).create().start().resume().get();
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        // The buttons and links below each consume one started intent, in the order they are
        // clicked.
        click(about, R.id.btnRateUs);
        assertView(MARKET + PKG);
        // Share is expected to start the same activity that the more-apps drawer item starts;
        // open() checks its class.
        click(about, R.id.btnShare);
        open(BhanuFamilyActivity.class);
        click(about, R.id.imgFB);
        // Both social links are string resources with the package name appended.
        assertView(about.getString(R.string.txt_url_facebook) + PKG);
        click(about, R.id.imgTweeter);
        assertView(about.getString(R.string.txt_url_tweeter) + PKG);
        click(about, R.id.txtYogeshDama);
        assertView("http://www.studio.example");
        click(about, R.id.viewAd1);
        assertView(MARKET + "com.greatapps.appssalesfree");
    }

    /**
     * A 900dp-tall screen lets the RecyclerView lay out all five rows; getChildCount and
     * getChildAt only see rows that are laid out.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void moreApps() throws Exception {
        MainActivity a = main();
        drawer(a, R.id.nav_moreapps);
        // The drawer item and the toolbar action open the same activity; only the second one is
        // used further.
        open(BhanuFamilyActivity.class);
        shadowOf(a).clickMenuItem(R.id.action_moreapps);
        BhanuFamilyActivity more = open(BhanuFamilyActivity.class);
        RecyclerView list = (RecyclerView) more.findViewById(R.id.recyclerApps);
        // Five children: the header at 0, three app rows at 1 to 3 and the footer at 4, as the
        // indexes below use them.
        assertEquals(5, list.getChildCount());
        String[][] apps = {{"Photo Notes", "photonotes"}, {"Simple Timer", "simpletimer"}, {"Daily Quotes", "dailyquotes"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(apps[i][0], ((TextView) row.findViewById(R.id.txtItemAppName)).getText().toString());
            // The second app is opened through its install icon and the others through the whole
            // row; each is expected to open the store page for com.example plus its id.
            row.findViewById(i == 1 ? R.id.imgItemInstall : R.id.viewItem).performClick();
            assertView(MARKET + "com.example." + apps[i][1]);
        }
        View footer = list.getChildAt(4);
        footer.findViewById(R.id.txtWebsiteLink).performClick();
        assertView("http://www.studio.example");
        footer.findViewById(R.id.txtEmail).performClick();
        // The email link wraps a SEND intent in a chooser, so the mail intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A header bound again (scrolled back into view) restarts the slideshow rather than adding a second one.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        // more.timer is a java.util.Timer, which runs on its own thread outside the Robolectric
        // looper, so only wall-clock time advances it. idle() then runs whatever main-looper work
        // is waiting.
        Thread.sleep(6500);
        idle();
        // One step after the rebind shows that a single slideshow is running, not two.
        assertEquals(1, ((PromoAdapter) list.getAdapter()).slideIndex);
        assertNotNull(more.timer);
        // Drives the activity opened by open() through to onDestroy.
        last.pause().stop().destroy();
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, so
            // reaching the catch proves that onDestroy cancelled it.
            more.timer.schedule(new TimerTask() { public void run() { } }, 1);
            fail("timer still running after onDestroy");
        } catch (IllegalStateException cancelled) {
        }
    }
}
