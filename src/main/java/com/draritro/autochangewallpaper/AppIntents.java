/*
 * Static helpers that format clock times for display and launch outside screens from an activity:
 * support mail and share choosers, store listings, web links, a note dialog, and the app's own
 * promotional popups. Most of them build a plain intent and start it on the given activity. Where
 * no app can handle the store or mail intent, the resulting ActivityNotFoundException becomes a
 * toast instead. Shared state lives in MyApplication.prefs: the time format flag, the note skip
 * flag, and the counters and clicked flags that throttle the rating and community prompts.
 */
package com.draritro.autochangewallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.draritro.autochangewallpaper.marketing.BhanuFamilyActivity;
import com.draritro.autochangewallpaper.marketing.FeedbackPopupActivity;
import com.draritro.autochangewallpaper.marketing.GoogleCommunityInviteActivity;
import com.draritro.autochangewallpaper.marketing.RatingPopupActivity;

public class AppIntents {

    /**
     * Pads to two characters: 0 gives "00", 1 to 9 get a leading zero (7 gives "07"), and anything
     * from 10 up is returned as is, so 123 stays "123".
     */
    public static String formatTwoDigits(int time) {
        if (time == 0)
            return "00";
        else if (time/10 == 0)
            return "0" + time;
        else
            return String.valueOf(time);
    }

    /**
     * Builds a clock label from an hour and minutes. The suffix is chosen from the raw hour before
     * any shift, so hour 13 with 5 minutes gives "01:05 PM", while the 24-hour setting gives
     * "13:05".
     */
    public static String formatTime(int hour, int minutes) {
        String ampm = hour >= 12 ? "PM" : "AM";
        // Hour 24 is treated as midnight: it is labelled AM and then shifted by 12, so 24 with 0
        // minutes gives "12:00 AM".
        if (hour == 24) ampm = "AM";
        String formattedTime = "";
        // The 12-hour style is the default when the preference has never been written.
        if (!MyApplication.prefs.getBoolean("is24hourformat", false)) {
            // Only hours above 12 are shifted, so noon stays "12:xx PM"; hour 0 reads "12:xx AM".
            if (hour > 12)
                hour = hour - 12;
            else if (hour == 0)
                hour = 12;
            formattedTime = formatTwoDigits(hour) + ":" + formatTwoDigits(minutes) + " " + ampm;
        } else {
            formattedTime =  formatTwoDigits(hour) + ":" + formatTwoDigits(minutes);
        }
        return formattedTime;
    }

    /**
     * Sends an e-mail to Team of app
     */
    public static void sendSupportEmail() {
        // Strings come from the application context, but the chooser is started on
        // MyApplication.currentActivity, so that field must hold a live activity when this runs.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that accept mail messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.appContext.getString(R.string.txt_EmailSubject) + " : " + MyApplication.appContext.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, MyApplication.appContext.getString(R.string.txt_EmailBody) + ":  ");

        try {
            MyApplication.currentActivity.startActivity(Intent.createChooser(intent, MyApplication.appContext.getString(R.string.txt_SendMail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MyApplication.currentActivity, MyApplication.appContext.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an e-mail to Team of app
     */
    public static void sendSupportEmail(Activity activity) {
        // Builds the same message as the no-argument overload, but the strings, chooser and toast
        // all use the passed activity instead of the shared application fields.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.txt_EmailSubject) + " : " + activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.txt_EmailBody) + ":  ");

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_SendMail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows note dialog
     */
    public static void showNoteDialog(Activity activity, final boolean showSkipOption) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.note_dialog_layout, null);
        final CheckBox skipCheckBox = (CheckBox) view.findViewById(R.id.skip);
        TextView txtNotes = (TextView) view.findViewById(R.id.txtNotes);
        txtNotes.setText(Html.fromHtml(activity.getString(R.string.message_note)));
        // With the option off, the skip box is removed from the layout, so it stays unchecked and
        // the OK handler writes nothing.
        if (!showSkipOption)
            skipCheckBox.setVisibility(View.GONE);

        dialog.setView(view);

        dialog.setTitle(activity.getString(R.string.txt_attentionNote));
        dialog.setPositiveButton(activity.getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Only a checked box writes the flag, and only as true, so leaving it unchecked
                // never clears an earlier true. This method does not read donotshow_note itself.
                if(skipCheckBox.isChecked()) {
                    MyApplication.prefs.edit().putBoolean("donotshow_note", true).commit();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens an url in default browser
     */
    public static void openUrl(final String url, Activity activity) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Delegates to openFamilyScreen, so the two calls behave the same.
     */
    public static void openFamilyApp(Activity activity) {
        openFamilyScreen(activity);
    }

    public static void openMarketListing(final String appPackage, Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + appPackage);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK starts the listing in its own task. A device with no market
        // handler gets a long toast instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(activity, activity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }
    }

    public static void openFamilyScreen(Activity activity) {
        Intent intent = new Intent(activity, BhanuFamilyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openGoogleCommunityInvite(Activity activity) {
        Intent intent = new Intent(activity, GoogleCommunityInviteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Throttles the invite with a stored counter that cycles from 0 to 10. Calls that find 1 or 8
     * (the 2nd and 9th in each cycle) open the invite, and the call that finds 10 resets it to 0
     * without showing anything, so one cycle spans 11 calls. Once isGPlusclicked is true, the
     * counter stops moving.
     */
    public static void maybeInviteToCommunity(Activity activity) {
        boolean isGPlusClicked = MyApplication.prefs.getBoolean("isGPlusclicked", false);
        if (isGPlusClicked) return;
        int count = MyApplication.prefs.getInt("gcommunityinvitecount", 0);
        if (count >= 10 ) {
            MyApplication.prefs.edit().putInt("gcommunityinvitecount", 0).commit();
            return;
        }
        MyApplication.prefs.edit().putInt("gcommunityinvitecount", count + 1).commit();
        // The counter is saved before the invite opens, so the increment holds even if the launch
        // throws.
        if (count == 8 || count == 1)
            openGoogleCommunityInvite(activity);
    }

    /**
     * Uses this app's own package name. Unlike openMarketListing, it sets no new-task flag.
     */
    public static void openOwnMarketPage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(activity, activity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
        }
    }

    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is a web store link built from the package name, not the market: scheme
        // that the store methods use.
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.txt_Sharevia)));
    }

    /**
     * Uses the same throttling pattern with a 0-to-4 counter. The fourth call in each cycle
     * (finding 3) opens the rating popup, and the fifth (finding 4) resets to 0, so the popup
     * appears once per five calls until isRateclicked is set.
     */
    public static void maybeAskForRating(Activity activity) {
        boolean isRateClicked = MyApplication.prefs.getBoolean("isRateclicked", false);
        if (isRateClicked) return;
        int count = MyApplication.prefs.getInt("countofratingask", 0);
        if (count >= 4 ) {
            MyApplication.prefs.edit().putInt("countofratingask", 0).commit();
            return;
        }
        MyApplication.prefs.edit().putInt("countofratingask", count + 1).commit();
        if (count == 3)
            openRatingPopup(activity);
    }

    public static void openRatingPopup(Activity activity) {
        boolean isRateClicked = MyApplication.prefs.getBoolean("isRateclicked", false);
        // Repeats the isRateclicked check, so direct callers are also suppressed once that flag is
        // true.
        if (isRateClicked) return;
        Intent intent = new Intent(activity, RatingPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the feedback popup unconditionally; no preference gates it.
     */
    public static void openFeedbackPopup(Activity activity) {
        Intent intent = new Intent(activity, FeedbackPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
