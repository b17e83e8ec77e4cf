/*
 * Edits the settings of one wallpaper folder and writes each change to storage as soon as it is
 * made. onCreate reads a folder id from the intent extras or creates a default folder. bindViews
 * then wires the cards, switches and seek bar, and loadFolder copies the stored values into them.
 * Most controls clear the shared pendingValues, put one column in it and pass it to updateFolder,
 * which writes through the content resolver and reloads the folder field. Photo, tone and time
 * pickers report back through onActivityResult or callbacks, a spotlight tour chains its steps
 * through click listeners, and onStop asks the changer service to reschedule once the screen
 * finishes.
 */
package com.draritro.autochangewallpaper;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.MultipleToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.bumptech.glide.Glide;
import com.draritro.autochangewallpaper.data.FolderInfo;
import com.draritro.autochangewallpaper.data.FoldersContentProvider;
import com.draritro.autochangewallpaper.data.WallpaperImage;
import com.image.blur.BlurFilter;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import me.iwf.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the click listener for the cards, switches and folder icon registered in bindViews;
 * onClick picks the action by view id.
 */
public class FolderInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Guards the toggle-switch listeners: while false they return at once, so values set from code
     * (during bindViews and inside restoreDays) are not written back as user changes. restoreDays
     * sets it back to true when it ends.
     */
    public boolean updatingUi = true;
    private CardView renameCard, chooseImagesCard, deleteCard, blurPreviewCard, wakeupCard;
    private ImageView folderIcon, blurPreviewImage;
    private ViewGroup photosContainer;
    private SpotlightConfig spotlightConfig;
    private ToggleSwitch filterTypeSwitch, changeOrderSwitch;
    private MultipleToggleSwitch daysSwitch;
    private TextView filterTypeText, changeOrderText, intervalText, startTimeText, endTimeText, folderNameText, notificationToneText, daysText;
    /**
     * Each tour step sets its own flag before it shows. The previous step's click listener starts
     * the next step only while that flag is false, so a step is not shown twice. startIntroTour
     * resets them all.
     */
    private boolean filterIntroShown = false, intervalIntroShown = false, timeIntroShown = false, daysIntroShown = false, folderIntroShown = false;
    /**
     * Passed to every spotlight step; empty until startIntroTour sets it.
     */
    private String introUsageId = "";
    /**
     * Images of the folder as Uris, drawn by refreshSelectedPhotos; replaced from storage in
     * loadFolder and from the picker result in onActivityResult.
     */
    private ArrayList<Uri> selectedPhotos = new ArrayList<>();
    /**
     * Scratch list of checked day indexes as strings, rebuilt on each saveDays call.
     */
    private ArrayList<String> selectedDays = new ArrayList<>();
    /**
     * Day names from the weekdays array, indexed by toggle position, so a stored day index must be
     * below its length.
     */
    private String[] weekdayNames;
    /**
     * Row id of the folder being edited; 0 until read from the intent or set by
     * createDefaultFolder, and used to build the update Uri.
     */
    private int folderId = 0;
    /**
     * Latest copy of the folder row; updateFolder reloads it after each write, so code that reads
     * it after that call sees stored values.
     */
    private FolderInfo folder;
    /**
     * One ContentValues shared by every save; each save clears it first, because a column left
     * from an earlier save would otherwise be written again with the next change.
     */
    private ContentValues pendingValues;
    /**
     * Rebuilt on each updateFolder call as CONTENT_URI plus "/" plus folderId, so folder 5 gives a
     * Uri ending in /5.
     */
    private Uri updateUri;
    private SwitchCompat blurSwitch, vibrateSwitch, popupSwitch, wakeupSwitch, notificationSwitch, scrollableSwitch;
    private SeekBar blurLevelSeekBar;
    /**
     * Uri string of the chosen notification tone, or empty when none. It starts as the device
     * default notification tone and is replaced by the folder's stored value in loadFolder.
     */
    private String notificationToneUri;
    /**
     * Bitmap the blur preview is made from; set to the launcher icon in bindViews and blurred
     * afresh for each radius.
     */
    private Bitmap sourceBitmap;
    private CardView popupCard,
            notificationCard,
            vibrateCard,
            blurToggleCard,
            blurLevelCard,
            notificationToneCard,
            repeatCard,
            startTimeCard,
            endTimeCard;
    private RelativeLayout scrollableLayout;

    /**
     * Rebuilds the thumbnail strip from selectedPhotos: one inflated image_item per Uri, loaded by
     * Glide and sized to 100 dp square. Each remove icon carries its own Uri as a tag, so the
     * listener knows which image to drop.
     */
    private void refreshSelectedPhotos() {

        photosContainer.removeAllViews();

        // Only ever shows the container; with no images it keeps whatever visibility it already
        // had.
        if (selectedPhotos.size() >= 1)
            photosContainer.setVisibility(View.VISIBLE);

        // Converts 100 dp to pixels for the screen density, e.g. 100 px at density 1.0 and 300 px
        // at 3.0; the int cast drops any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        for (Iterator<Uri> itr = selectedPhotos.iterator(); itr.hasNext(); ) {
            Uri uri = itr.next();
            View view = LayoutInflater.from(this).inflate(R.layout.image_item, null);
            ImageView media_image = (ImageView) view.findViewById(R.id.media_image);
            ImageView viewCancelImage = (ImageView) view.findViewById(R.id.viewCancelImage);
            viewCancelImage.setTag(uri);
            viewCancelImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Uri uri = (Uri) v.getTag();

                    // Removes the image from the list and from storage by its Uri path. The strip
                    // is then rebuilt, so the tapped view and its listener are replaced.
                    if (selectedPhotos.contains(uri)) {
                        selectedPhotos.remove(uri);
                        WallpaperImage.deleteImage(folderId, uri.getPath());
                        refreshSelectedPhotos();
                    }
                }
            });
            Glide.with(FolderInfoActivity.this).
                    load(uri.toString()).
                    into(media_image);

            photosContainer.addView(view);
            // Sizes each thumbnail to the square computed above, after the item is added to the
            // container.
            media_image.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    /**
     * First tour step, highlighting the choose-images icon. It sets no flag of its own; only
     * startIntroTour calls it. Its click listener moves on to the filter step.
     */
    private void showImageIntro() {

        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        final ImageView view = (ImageView) findViewById(R.id.imgChooseImageIcon);
        focusView(view);
        spotlightView.target(view)
                .headingTvText(getString(R.string.intro_2_title))
                .subHeadingTvText(getString(R.string.intro_2_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        // The step advances only when the user taps the spotlight, because dismissing after show
        // is turned off above.
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                if (!filterIntroShown)
                    showFilterIntro();
            }
        });
    }

    private void showFilterIntro() {

        // Marked before display, so the image step's listener will not start it a second time.
        filterIntroShown = true;
        focusView(filterTypeSwitch);
        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        spotlightView.target(filterTypeSwitch)
                .headingTvText(getString(R.string.intro_3_title))
                .subHeadingTvText(getString(R.string.intro_3_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                if (!intervalIntroShown)
                    showIntervalIntro();
            }
        });
    }

    private void showIntervalIntro() {

        // Same pattern as the other steps: set the flag, focus the target, show, and start the
        // time step on click.
        intervalIntroShown = true;
        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        final ImageView view = (ImageView) findViewById(R.id.imgIntervalIcon);
        focusView(view);
        spotlightView.target(view)
                .headingTvText(getString(R.string.intro_4_title))
                .subHeadingTvText(getString(R.string.intro_4_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                if (!timeIntroShown)
                    showTimeIntro();
            }
        });
    }

    private void showTimeIntro() {

        // Leads on to the days step when the user taps, unless that step has already run.
        timeIntroShown = true;
        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        final ImageView view = (ImageView) findViewById(R.id.imgTimeIcon);
        focusView(view);
        spotlightView.target(view)
                .headingTvText(getString(R.string.intro_5_title))
                .subHeadingTvText(getString(R.string.intro_5_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                if (!daysIntroShown)
                    showDaysIntro();
            }
        });
    }

    private void showDaysIntro() {

        // Targets the days switch itself rather than an icon; a tap leads on to the folder-icon
        // step.
        daysIntroShown = true;
        focusView(daysSwitch);
        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        spotlightView.target(daysSwitch)
                .headingTvText(getString(R.string.intro_6_title))
                .subHeadingTvText(getString(R.string.intro_6_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                if (!folderIntroShown)
                    showFolderIntro();
            }
        });
    }

    private void showFolderIntro() {

        folderIntroShown = true;
        SpotlightView.Builder spotlightView = new SpotlightView.Builder(FolderInfoActivity.this);
        spotlightView.setConfiguration(spotlightConfig);
        final ImageView view = (ImageView) findViewById(R.id.imgfolderIcon);
        focusView(view);
        spotlightView.target(view)
                .headingTvText(getString(R.string.intro_7_title))
                .subHeadingTvText(getString(R.string.intro_7_subtitle))
                .enableDismissAfterShown(false)
                .usageId(introUsageId)
        ;
        spotlightView.show();
        spotlightView.setListener(new SpotlightListener() {

            @Override
            public void onUserClicked(String s) {

                // The tour ends by leaving the screen. It removes only the folder made for it, on
                // a screen opened without an _id; a folder the user opened stays.
                if (getIntent().getIntExtra("_id", 0) == 0)
                    FolderInfo.deleteFolder(folder.getFolderId());
                finish();
            }
        });
    }

    /**
     * Resets the tour flags and starts the chain at showImageIntro. The spotlight settings are
     * built once here and shared by every step, so no step may run before this sets
     * spotlightConfig.
     */
    private void startIntroTour() {

        filterIntroShown = false;
        intervalIntroShown = false;
        timeIntroShown = false;
        daysIntroShown = false;
        folderIntroShown = false;
        introUsageId = "FolderInfoActivity";

        // commit writes synchronously, so the flag is stored before the first step appears.
        MyApplication.prefs.edit().
                putBoolean("isintroon", false).
                commit();
        spotlightConfig = new SpotlightConfig();
        spotlightConfig.setIntroAnimationDuration(400);
        spotlightConfig.setRevealAnimationEnabled(true);
        spotlightConfig.setPerformClick(false);
        spotlightConfig.setFadingTextDuration(400);
        spotlightConfig.setHeadingTvColor(Color.parseColor("#b29cda"));
        spotlightConfig.setHeadingTvSize(32);
        spotlightConfig.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        spotlightConfig.setSubHeadingTvSize(16);
        // ARGB black with alpha 0x80, which is 128 of 255, so about half transparent.
        spotlightConfig.setMaskColor(Color.parseColor("#80000000"));
        spotlightConfig.setLineAnimationDuration(400);
        spotlightConfig.setLineAndArcColor(ContextCompat.getColor(this, R.color.colorAccent));
        spotlightConfig.setDismissOnTouch(true);

        showImageIntro();
    }

    /**
     * Opens the photo picker once storage access is available. Below Android 6.0 permissions are
     * granted at install, so it opens at once. From 6.0 it checks at run time and then opens the
     * picker, shows an explanation and then asks, or asks at once. Requests use code 1234, which
     * onRequestPermissionsResult handles.
     */
    private void requestStoragePermission() {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            openPhotoPicker();
        } else {

            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                openPhotoPicker();
                return;
            }

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user chose not to be asked again. In those cases the explanation
                // dialog comes first, and only OK sends the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showConfirmDialog(getString(R.string.txt_storage_permisson),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        ActivityCompat.requestPermissions(FolderInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        ActivityCompat.requestPermissions(FolderInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                    }
                }
            }
        }
    }

    /**
     * Posts the focus change to a Handler on the calling thread's looper, here the main thread, so
     * it runs after the current work finishes. Making the view focusable in touch mode lets
     * requestFocus take effect while the screen is in touch mode.
     */
    private void focusView(final View view) {

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
        });
    }

    /**
     * Checks each stored day on daysSwitch and writes their names to daysText. Pieces are trimmed
     * and empty ones skipped, so "0, 1, 6, " and "0,1,6," both give days 0, 1 and 6. Listed days
     * are only checked; positions not listed keep their state. A piece that is not a number throws
     * NumberFormatException, and an index at or past weekdayNames.length throws
     * ArrayIndexOutOfBoundsException.
     */
    private void restoreDays(String days) {

        String daysText = "";

        String[] daysOfWeek = days.split(",");

        for (int i = 0; i < daysOfWeek.length; i++) {

            String day = daysOfWeek[i].trim();

            if (day.length() > 0) {

                daysText += weekdayNames[Integer.valueOf(day)] + ",";
                // Cleared before each check from code, so if the switch reports the change, the
                // days listener returns instead of calling saveDays, which calls back into this
                // method.
                updatingUi = false;
                daysSwitch.setCheckedTogglePosition(Integer.valueOf(day));
            }
        }

        // Drops the final comma: names A and B build "A,B," and this gives "A,B". With no days the
        // text stays empty.
        if (daysText.length() > 1 && daysText.substring(daysText.length() - 1, daysText.length()).equals(","))
            daysText = daysText.substring(0, daysText.length() - 1);
        else
            daysText = "";

        // The local daysText hides the field of the same name, so the field is reached through
        // this.
        this.daysText.setText(daysText);
        // Restores the guard for later user taps. When reached from loadFolder, this also ends the
        // false state that bindViews set.
        updatingUi = true;
    }

    /**
     * Shows a message with OK and Cancel wired to the given listeners; either button closes the
     * dialog after its listener runs.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener onClickOk, DialogInterface.OnClickListener onClickCancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(FolderInfoActivity.this);
        builder.setMessage(msg)
                .setPositiveButton(getString(R.string.txt_Ok), onClickOk).setNegativeButton(getString(R.string.txt_Cancel), onClickCancel);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a folder with default settings and inserts it: every day, 7:00 to 23:58, every 30
     * minutes, enabled, notification on, blur off with radius 30, order 0 (random). folderId is
     * then read back from the object, so later updates go to that row.
     */
    private void createDefaultFolder(String folderName) {

        String days = "";

        // With seven names this gives "0, 1, 2, 3, 4, 5, 6, "; restoreDays trims the spaces and
        // skips the empty last piece.
        for (int i = 0; i < weekdayNames.length; i++)
            days += i + ", ";

        folder = new FolderInfo();
        folder.setName(folderName);
        folder.setBigIcon(R.mipmap.ic_launcher);
        folder.setCreatedDateTime(System.currentTimeMillis());
        folder.setLastExecutionDateTime(System.currentTimeMillis());
        folder.setDays(days);
        folder.setDescription("");
        folder.setFillType(1);
        folder.setEndHours(23);
        folder.setBlur(0);
        folder.setBlurRadius(30);
        folder.setEndMinutes(58);
        folder.setEnabled(1);
        folder.setNotification(1);
        folder.setImageChangeOrder(0);
        folder.setPopup(0);
        folder.setVibrate(0);
        folder.setOccurInMinutes(30);
        folder.setSmallIcon(R.mipmap.ic_launcher);
        folder.setStartHours(7);
        folder.setStartMinutes(0);
        folder.setStatusReason("");
        folder.setNotificationSoundUri("");
        FolderInfo.insertFolder(folder);
        folderId = folder.getFolderId();
    }

    /**
     * Maps a filter position to the label under the switch, shown upper case: 0 original, 1
     * grayscale, 2 sepia, 3 random. Any other position keeps ORIGINAL. The positions follow the
     * order of the ORG, GR, SPIA, RDM labels set in bindViews.
     */
    private void showFilterType(int position) {

        String displayText = "original";
        filterTypeText.setText("original");

        switch (position) {

            case 0:

                displayText = "original";
                break;
            case 1:

                displayText = "grayscale";
                break;
            case 2:

                displayText = "sepia";
                break;
            case 3:

                displayText = "random";
                break;
        }

        filterTypeText.setText(displayText.toUpperCase());
    }

    /**
     * 0 shows the random text and 1 the sequence text, both upper-cased; other values fall back to
     * random. The order matches the RDM, SEQ labels.
     */
    private void showChangeOrder(int position) {

        String displayText = getString(R.string.txt_random);

        changeOrderText.setText(displayText);

        switch (position) {

            case 0:

                displayText = getString(R.string.txt_random);
                break;
            case 1:

                displayText = getString(R.string.txt_sequence);
                break;
        }

        changeOrderText.setText(displayText.toUpperCase());
    }

    /**
     * Uses the layout's toolbar as the action bar with an empty title. Its up arrow runs
     * onBackPressed, so it gets the same exit animation as the back key.
     */
    private void setupToolbar() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    /**
     * Starts the picker with request code 233, which onActivityResult matches. The current images
     * are passed as paths so they come up preselected, since the result replaces the whole list.
     */
    private void openPhotoPicker() {

        PhotoPicker.PhotoPickerBuilder photoPicker = null;

        if (selectedPhotos != null && selectedPhotos.size() > 0) {

            ArrayList<String> photoPaths = new ArrayList<>(selectedPhotos.size());

            for (int i = 0; i < selectedPhotos.size(); i++) {

                photoPaths.add(i, selectedPhotos.get(i).getPath());
            }

            photoPicker = PhotoPicker.builder().setSelected(photoPaths);
        } else {

            photoPicker = PhotoPicker.builder();
        }

        photoPicker.setShowCamera(true).setShowGif(false).setPreviewEnabled(false).start(FolderInfoActivity.this, 233);
    }

    /**
     * Positions 0 to 6 of these labels also index weekdayNames and are what saveDays stores, so
     * both lists share one order.
     */
    private void setupDaysSwitch() {

        daysSwitch = (MultipleToggleSwitch) findViewById(R.id.switchDays);
        daysSwitch.setActiveBgColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        ArrayList<String> labelList = new ArrayList<>();
        labelList.add("S");
        labelList.add("M");
        labelList.add("T");
        labelList.add("W");
        labelList.add("T");
        labelList.add("F");
        labelList.add("S");
        daysSwitch.setLabels(labelList);

        daysSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {

            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                // Ignores changes made from code while updatingUi is false.
                if (!updatingUi)
                    return;

                // Every check or uncheck saves the full set of days; the Snackbar only reports
                // removals.
                saveDays();

                if (!isChecked) {

                    Snackbar.make(daysSwitch, weekdayNames[position] + " removed !!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupChangeOrderSwitch() {

        changeOrderSwitch = (ToggleSwitch) findViewById(R.id.switchImageChangeOrder);
        changeOrderSwitch.setActiveBgColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        ArrayList<String> labelList = new ArrayList<>();
        labelList.add("RDM");
        labelList.add("SEQ");

        changeOrderSwitch.setLabels(labelList);
        changeOrderSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {

            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                if (!updatingUi)
                    return;

                String randomText = getString(R.string.txt_random);

                // The label is reset to random first. An uncheck then returns with nothing saved;
                // a check replaces the label and stores the position.
                changeOrderText.setText(randomText);

                if (!isChecked)
                    return;

                showChangeOrder(position);

                pendingValues.clear();
                pendingValues.put("imagechangeorder", position);
                // Goes straight to FolderInfo.updateFolder, not this class's updateFolder, so no
                // createddatetime is added and the folder field is not reloaded.
                FolderInfo.updateFolder(pendingValues, folder.getFolderId());
            }
        });
    }

    /**
     * Writes the checked positions in ascending order, each followed by a comma, e.g. {1, 3} gives
     * "1,3,". With none checked it writes "". restoreDays skips the empty piece after the last
     * comma; it is run on the saved value so the days text follows the toggles.
     */
    private void saveDays() {

        selectedDays.clear();
        Set<Integer> positions = daysSwitch.getCheckedTogglePositions();

        // Walks the indexes in order, so the saved string is ascending whatever order the set
        // returns.
        for (int i = 0; i < weekdayNames.length; i++) {

            if (positions.contains(i))
                selectedDays.add(i + "");
        }

        String selectedDaysStr = "";
        for (int i = 0; i < selectedDays.size(); i++) {

            selectedDaysStr += selectedDays.get(i) + ",";
        }

        pendingValues.clear();
        pendingValues.put("days", selectedDaysStr);
        updateFolder(pendingValues);
        restoreDays(selectedDaysStr);
    }

    /**
     * Finds and wires every control, then has loadFolder fill them from storage. updatingUi stays
     * false from early in the method to its end, so switches set from code are not saved.
     * pendingValues is created here before loadFolder, whose save helpers use it.
     */
    private void bindViews() {

        scrollableLayout = (RelativeLayout) findViewById(R.id.viewScrollable);
        scrollableLayout.setOnClickListener(this);
        scrollableSwitch = (SwitchCompat) findViewById(R.id.chkScrollable);
        scrollableSwitch.setOnClickListener(this);
        blurPreviewImage = (ImageView) findViewById(R.id.imgBlurPreview);
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        filterTypeText = (TextView) findViewById(R.id.txtFilterType);
        changeOrderText = (TextView) findViewById(R.id.txtImageChangeOrder);
        updatingUi = false;
        filterTypeSwitch = (ToggleSwitch) findViewById(R.id.switchFilterType);
        filterTypeSwitch.setActiveBgColor(getResources().getColor(R.color.colorPrimaryDark));
        ArrayList<String> labelList = new ArrayList<>();
        labelList.add("ORG");
        labelList.add("GR");
        labelList.add("SPIA");
        labelList.add("RDM");
        filterTypeSwitch.setLabels(labelList);

        filterTypeSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {

            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {

                if (!updatingUi)
                    return;

                // As with the order switch, an uncheck only resets the label; a check shows the
                // new filter and saves it.
                filterTypeText.setText("original");

                if (!isChecked)
                    return;

                showFilterType(position);

                pendingValues.clear();
                pendingValues.put("filtertype", position);

                // Writes only when a folder row exists, i.e. its id is above 0.
                if (folder != null && folder.getFolderId() > 0)
                    FolderInfo.updateFolder(pendingValues, folder.getFolderId());
            }
        });

        // Default display before loadFolder; replaced by the stored filter when the folder is
        // found.
        filterTypeSwitch.setCheckedTogglePosition(0);
        filterTypeText.setText("original".toUpperCase());
        setupChangeOrderSwitch();
        setupDaysSwitch();
        folderIcon = (ImageView) findViewById(R.id.imgfolderIcon);
        folderIcon.setOnClickListener(this);
        blurPreviewCard = (CardView) findViewById(R.id.viewBlurPreview);
        renameCard = (CardView) findViewById(R.id.viewRenameFolder);
        renameCard.setOnClickListener(this);
        chooseImagesCard = (CardView) findViewById(R.id.viewChooseImages);
        chooseImagesCard.setOnClickListener(this);
        deleteCard = (CardView) findViewById(R.id.viewDelete);
        deleteCard.setOnClickListener(this);
        folderNameText = (TextView) findViewById(R.id.txtFolderName);

        pendingValues = new ContentValues();
        intervalText = (TextView) findViewById(R.id.txtTimeInterval);
        startTimeText = (TextView) findViewById(R.id.txtStartTime);
        endTimeText = (TextView) findViewById(R.id.txtEndTime);
        folderNameText = (TextView) findViewById(R.id.txtFolderName);
        notificationToneText = (TextView) findViewById(R.id.txtNotificationTone);
        daysText = (TextView) findViewById(R.id.txtDays);
        blurToggleCard = (CardView) findViewById(R.id.viewIsBlur);
        blurToggleCard.setOnClickListener(this);
        blurSwitch = (SwitchCompat) findViewById(R.id.chkIsBlur);
        blurSwitch.setOnClickListener(this);
        blurLevelCard = (CardView) findViewById(R.id.viewBlurLevel);
        blurLevelSeekBar = (SeekBar) findViewById(R.id.seekBlurLevel);

        // Saves each user move of the bar at once and redraws the preview at that radius. Moves
        // made from code, such as setProgress in saveBlurSetting, fail the fromUser check and are
        // not saved.
        blurLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int radius, boolean fromUser) {

                if (!fromUser)
                    return;

                pendingValues.clear();
                pendingValues.put("blurradius", radius);
                FolderInfo.updateFolder(pendingValues, folder.getFolderId());

                // Blurs sourceBitmap, not the last preview, so blurs do not stack: moving from 20
                // to 10 gives a plain radius-10 blur.
                Bitmap blurImage = BlurFilter.blur(sourceBitmap, radius);
                blurPreviewImage.setImageBitmap(blurImage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        popupCard = (CardView) findViewById(R.id.viewShowPopup);
        popupCard.setOnClickListener(this);
        notificationCard = (CardView) findViewById(R.id.viewShowNotification);
        notificationCard.setOnClickListener(this);
        vibrateCard = (CardView) findViewById(R.id.viewVibrate);
        vibrateCard.setOnClickListener(this);
        notificationSwitch = (SwitchCompat) findViewById(R.id.chkNotification);
        notificationSwitch.setOnClickListener(this);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.chkVibrate);
        vibrateSwitch.setOnClickListener(this);
        popupSwitch = (SwitchCompat) findViewById(R.id.chkPopup);
        popupSwitch.setOnClickListener(this);
        wakeupSwitch = (SwitchCompat) findViewById(R.id.chkWakeup);
        wakeupSwitch.setOnClickListener(this);
        wakeupCard = (CardView) findViewById(R.id.viewWakeup);
        wakeupCard.setOnClickListener(this);
        notificationToneCard = (CardView) findViewById(R.id.viewNotificationURI);
        notificationToneCard.setOnClickListener(this);
        repeatCard = (CardView) findViewById(R.id.viewRepeat);
        repeatCard.setOnClickListener(this);
        startTimeCard = (CardView) findViewById(R.id.viewStartTimeRange);
        startTimeCard.setOnClickListener(this);
        endTimeCard = (CardView) findViewById(R.id.viewEndTimeRange);
        endTimeCard.setOnClickListener(this);
        photosContainer = (ViewGroup) findViewById(R.id.selected_photos_container);

        // Null when the device has no default notification tone; the field is then set to an empty
        // string.
        Uri defaultNotificationTone = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        notificationToneUri = (defaultNotificationTone != null ? defaultNotificationTone.toString() : "");
        // Must run after every control above has been found, since loadFolder sets them all.
        loadFolder();
        updatingUi = true;
    }

    /**
     * Reads the folder row and pushes each value into its control; does nothing when no row has
     * this id. saveBlurSetting and saveNotificationSetting are called to update card visibility
     * and the preview. They also write their current values back with a new createddatetime.
     */
    private void loadFolder() {

        folder = FolderInfo.getFolder(folderId);

        if (folder != null) {

            // Fill type 1 shows as checked; saveFillType writes 1 or 0 back.
            scrollableSwitch.setChecked(folder.getFillType() == 1);
            folderNameText.setText(folder.getName());
            filterTypeSwitch.setCheckedTogglePosition(folder.getFilterType());
            showFilterType(folder.getFilterType());
            changeOrderSwitch.setCheckedTogglePosition(folder.getImageChangeOrder());
            showChangeOrder(folder.getImageChangeOrder());
            selectedPhotos = WallpaperImage.getImageUris(folderId);
            refreshSelectedPhotos();
            restoreDays(folder.getDays());
            intervalText.setText(getString(R.string.txt_intervalInMinutes) + folder.getOccurInMinutes());
            startTimeText.setText(getString(R.string.txt_startTime) + AppIntents.formatTime(folder.getStartHours(), folder.getStartMinutes()));

            // An end hour of 0 counts as not set. A picked midnight is stored as 24, so it still
            // shows as a time.
            if (folder.getEndHours() > 0)
                endTimeText.setText(getString(R.string.txt_endTime) + AppIntents.formatTime(folder.getEndHours(), folder.getEndMinutes()));
            else
                endTimeText.setText(getString(R.string.txt_endtimenotset));

            blurSwitch.setChecked(folder.getBlur() == 1);
            saveBlurSetting();
            popupSwitch.setChecked(folder.getPopup() == 1);
            wakeupSwitch.setChecked(folder.getWakeUp() == 1);
            notificationSwitch.setChecked(folder.getNotification() == 1);
            vibrateSwitch.setChecked(folder.getVibrate() == 1);
            notificationToneUri = folder.getNotificationSoundUri();
            saveNotificationSetting();
        }
    }

    /**
     * Shows the tone card only while notifications are on. The tone title line is left unchanged
     * when the Uri is empty, no ringtone is found or its title is empty.
     */
    private void saveNotificationSetting() {

        pendingValues.clear();

        if (notificationSwitch.isChecked()) {

            if (notificationToneUri != null && notificationToneUri.length() > 0) {

                Ringtone ringtone = RingtoneManager.getRingtone(FolderInfoActivity.this, Uri.parse(notificationToneUri));

                if (ringtone != null) {

                    String title = ringtone.getTitle(FolderInfoActivity.this);

                    if (title != null && title.length() > 0)
                        notificationToneText.setText(getString(R.string.txt_selectNotTone) + ": " + title);
                }
            }

            notificationToneCard.setVisibility(View.VISIBLE);
            pendingValues.put("isnotification", 1);
        } else {

            notificationToneCard.setVisibility(View.GONE);
            pendingValues.put("isnotification", 0);
        }

        updateFolder(pendingValues);
    }

    /**
     * Stores 1 when the switch is checked and 0 otherwise; vibrate, wake-up and fill type are
     * saved the same way.
     */
    private void savePopupSetting() {

        pendingValues.clear();

        pendingValues.put("ispopup", (popupSwitch.isChecked() ? 1 : 0));

        updateFolder(pendingValues);
    }

    /**
     * Turning blur on shows the level card and preview, sets the range to 0..70, moves the bar to
     * the stored radius and draws the preview; turning it off hides both. The radius itself is
     * saved only by the seek bar listener.
     */
    private void saveBlurSetting() {

        pendingValues.clear();

        if (blurSwitch.isChecked()) {

            blurPreviewCard.setVisibility(View.VISIBLE);
            pendingValues.put("isblur", 1);

            blurLevelCard.setVisibility(View.VISIBLE);
            blurLevelSeekBar.setMax(70);
            // setProgress clamps to the 0..70 range, so a stored 90 shows as 70 and storage keeps
            // 90.
            blurLevelSeekBar.setProgress(folder.getBlurRadius());

            Bitmap blurImage = BlurFilter.blur(sourceBitmap, folder.getBlurRadius());
            blurPreviewImage.setImageBitmap(blurImage);
        } else {

            pendingValues.put("isblur", 0);
            blurLevelCard.setVisibility(View.GONE);
            blurPreviewCard.setVisibility(View.GONE);
        }

        FolderInfoActivity.this.updateFolder(pendingValues);
    }

    private void saveVibrateSetting() {

        pendingValues.clear();
        pendingValues.put("isvibrate", (vibrateSwitch.isChecked() ? 1 : 0));
        FolderInfoActivity.this.updateFolder(pendingValues);
    }

    private void saveWakeupSetting() {

        pendingValues.clear();
        pendingValues.put("iswakeup", (wakeupSwitch.isChecked() ? 1 : 0));
        FolderInfoActivity.this.updateFolder(pendingValues);
    }

    private void saveFillType() {

        pendingValues.clear();
        pendingValues.put("filltype", (scrollableSwitch.isChecked() ? 1 : 0));
        FolderInfoActivity.this.updateFolder(pendingValues);
    }

    /**
     * Shared write path: adds the current time under createddatetime to what the caller put in
     * values, so the caller's object gains that column too. It then updates the row at
     * CONTENT_URI/folderId through the content resolver and reloads folder, so callers may read
     * folder right after to show what was stored.
     */
    public void updateFolder(ContentValues values) {

        values.put("createddatetime", System.currentTimeMillis());
        updateUri = Uri.parse(FoldersContentProvider.CONTENT_URI + "/" + folderId);
        getContentResolver().update(updateUri, values, null, null);
        folder = FolderInfo.getFolder(folderId);
    }

    /**
     * Asks for the change interval in minutes. The field starts with the stored value, all
     * selected, so typing replaces it.
     */
    public void showIntervalDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(FolderInfoActivity.this).create();
        dialog.setTitle(getString(R.string.txt_intervalInMinutes));
        final EditText text = new EditText(FolderInfoActivity.this);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setText(String.valueOf(folder.getOccurInMinutes()));
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Keeps the keyboard shown while the field has focus in the dialog.
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        dialog.setView(text);
        text.selectAll();
        text.requestFocus();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Intervals below three minutes are raised to three
                int interval = 3;

                // An empty field saves 3; "2" also saves 3, and "45" saves 45.
                if (text.getText().length() > 0) {

                    interval = Integer.valueOf(text.getText().toString());
                    interval = (interval < 3 ? 3 : interval);
                }

                pendingValues.clear();
                pendingValues.put("occurinminutes", interval);
                updateFolder(pendingValues);
                // Reads folder, which updateFolder has just reloaded, so the label shows the
                // stored value.
                intervalText.setText(getString(R.string.txt_intervalInMinutes) + folder.getOccurInMinutes());
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Edits the folder name. OK copies the text to the label and saves it as typed, including an
     * empty name; Cancel leaves both unchanged.
     */
    public void showRenameDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(FolderInfoActivity.this).create();
        dialog.setTitle(getString(R.string.txt_FolderNameDialogTitle));
        final EditText text = new EditText(FolderInfoActivity.this);
        text.setText(folderNameText.getText());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        dialog.setView(text);
        text.selectAll();
        text.requestFocus();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                folderNameText.setText(text.getText().toString());
                pendingValues.clear();
                pendingValues.put("name", folderNameText.getText().toString());
                updateFolder(pendingValues);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Handles two results by request code: 9606 from the ringtone picker started in onClick, and
     * 233 from the photo picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the ringtone picker
        if (resultCode == RESULT_OK && requestCode == 9606) {

            // The ringtone picker returns a null Uri when silent is picked; that case is stored as
            // an empty string below.
            Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (tone != null) {

                notificationToneUri = tone.toString();

                if (notificationToneUri != null && notificationToneUri.length() > 0) {

                    Ringtone ringtone = RingtoneManager.getRingtone(FolderInfoActivity.this, Uri.parse(notificationToneUri));

                    if (ringtone != null) {

                        String title = ringtone.getTitle(FolderInfoActivity.this);

                        if (title != null && title.length() > 0)
                            notificationToneText.setText(getString(R.string.txt_selectNotTone) + ": " + ringtone.getTitle(FolderInfoActivity.this));
                    }
                }
            } else {

                notificationToneUri = "";
            }

            pendingValues.clear();
            pendingValues.put("notificationsounduri", notificationToneUri);
            FolderInfoActivity.this.updateFolder(pendingValues);
        }

        // Result of the photo picker: replaces all images of the folder
        if (resultCode == RESULT_OK && requestCode == 233 && data != null) {

            // Each path becomes a Uri with Uri.parse. The old image rows are deleted before the
            // new ones are inserted, so the folder ends up holding the picked set in picker order.
            ArrayList<String> photoPaths = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            selectedPhotos = new ArrayList<Uri>(photoPaths.size());

            for (int i = 0; i < photoPaths.size(); i++) {

                selectedPhotos.add(i, Uri.parse(photoPaths.get(i)));
            }

            if (selectedPhotos != null) {

                WallpaperImage.deleteFolderImages(folderId);

                for (int i = 0; i < selectedPhotos.size(); ++i) {

                    Uri photoUri = selectedPhotos.get(i);
                    WallpaperImage image = new WallpaperImage();
                    image.setFolderId(folderId);
                    image.setImageUri(photoUri.toString());
                    WallpaperImage.insertImage(image);
                }

                refreshSelectedPhotos();
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * A switch has already flipped its own checked state when its click reaches here, so the chk
     * cases only save. A card tap flips its switch first, then saves.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.viewNotificationURI:

                Intent notificationIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.txt_selectNotTone));
                // Passes the current tone so the picker opens on it; an empty value passes null.
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (notificationToneUri.length() > 0 ? Uri.parse(notificationToneUri) : null));
                startActivityForResult(notificationIntent, 9606);
                break;
            case R.id.viewChooseImages:

                requestStoragePermission();
                break;
            case R.id.viewShowNotification:

                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                saveNotificationSetting();
                break;
            case R.id.chkNotification:

                saveNotificationSetting();
                break;
            case R.id.viewVibrate:

                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                saveVibrateSetting();
                break;
            case R.id.chkVibrate:

                saveVibrateSetting();
                break;
            case R.id.chkWakeup:

                saveWakeupSetting();
                break;
            case R.id.viewShowPopup:

                popupSwitch.setChecked(!popupSwitch.isChecked());
                savePopupSetting();
                break;
            case R.id.chkPopup:

                savePopupSetting();
                break;
            case R.id.viewScrollable:

                scrollableSwitch.setChecked(!scrollableSwitch.isChecked());
                saveFillType();
                break;
            case R.id.chkScrollable:

                saveFillType();
                break;
            case R.id.viewIsBlur:

                blurSwitch.setChecked(!blurSwitch.isChecked());
                saveBlurSetting();
                break;
            case R.id.chkIsBlur:

                saveBlurSetting();
                break;
            case R.id.viewWakeup:

                wakeupSwitch.setChecked(!wakeupSwitch.isChecked());
                saveWakeupSetting();
                break;
            case R.id.viewRepeat:

                showIntervalDialog();
                break;
            case R.id.viewRenameFolder:

                showRenameDialog();
                break;
            case R.id.viewDelete:

                // Confirmation is on unless the isConfirmOnDelete preference is false. Either way
                // the row is deleted by folderId, a toast shows and the screen finishes, which
                // lets onStop reschedule.
                boolean isConfirmOnDelete = MyApplication.prefs.getBoolean("isConfirmOnDelete", true);

                if (isConfirmOnDelete) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FolderInfoActivity.this);
                    // With setCancelable(false) only Yes or No closes the dialog; No has a null
                    // listener and just dismisses.
                    alertDialogBuilder.setMessage(getString(R.string.txt_deleteconfirmation)).
                            setCancelable(false)
                            .setPositiveButton(getString(R.string.txt_yes),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            FolderInfo.deleteFolder(folderId);
                                            Toast.makeText(FolderInfoActivity.this, getString(R.string.txt_folderDeleted), Toast.LENGTH_SHORT).show();
                                            FolderInfoActivity.this.finish();
                                        }
                                    }).
                            setNegativeButton(getString(R.string.txt_no), null).
                            show();
                } else {

                    FolderInfo.deleteFolder(folderId);
                    Toast.makeText(FolderInfoActivity.this, getString(R.string.txt_folderDeleted), Toast.LENGTH_SHORT).show();
                    FolderInfoActivity.this.finish();
                }

                break;
            case R.id.viewStartTimeRange:

                TimePickerDialog.OnTimeSetListener timePickerDialogListener = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Midnight is stored as hour 24
                        if (hourOfDay == 0)
                            hourOfDay = 24;

                        pendingValues.clear();
                        pendingValues.put("startminutes", minute);
                        pendingValues.put("starthours", hourOfDay);
                        updateFolder(pendingValues);
                        // Shown from the reloaded folder, so a picked 0:15 is displayed from the
                        // stored hour 24.
                        startTimeText.setText(getString(R.string.txt_startTime) + AppIntents.formatTime(folder.getStartHours(), folder.getStartMinutes()));
                    }
                };

                // Reads the 24-hour and theme preferences each time a dialog opens, so changes
                // made elsewhere apply without reopening this screen. The dialog starts at the
                // stored time.
                boolean is24HourFormat = MyApplication.prefs.getBoolean("is24hourformat", false);
                TimePickerDialog startTimeDialog =
                        new TimePickerDialog(
                                FolderInfoActivity.this,
                                (MyApplication.prefs.getBoolean("isDarkTheme", false) ? R.style.pickerDialogDark : R.style.pickerDialog),
                                timePickerDialogListener,
                                folder.getStartHours(),
                                folder.getStartMinutes(),
                                is24HourFormat);
                startTimeDialog.setTitle("");
                startTimeDialog.show();
                break;
            case R.id.viewEndTimeRange:

                TimePickerDialog.OnTimeSetListener endTimePickerDialogListener = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Midnight is stored as hour 24
                        if (hourOfDay == 0)
                            hourOfDay = 24;

                        pendingValues.clear();
                        pendingValues.put("endminutes", minute);
                        pendingValues.put("endhours", hourOfDay);
                        updateFolder(pendingValues);
                        // Read back from the reloaded folder, like the start time.
                        endTimeText.setText(getString(R.string.txt_endTime) + AppIntents.formatTime(folder.getEndHours(), folder.getEndMinutes()));

                    }
                };

                is24HourFormat = MyApplication.prefs.getBoolean("is24hourformat", false);
                TimePickerDialog endTimeDialog =
                        new TimePickerDialog(
                                FolderInfoActivity.this,
                                (MyApplication.prefs.getBoolean("isDarkTheme", false) ? R.style.pickerDialogDark : R.style.pickerDialog),
                                endTimePickerDialogListener,
                                folder.getEndHours(),
                                folder.getEndMinutes(),
                                is24HourFormat);
                endTimeDialog.setTitle("");
                endTimeDialog.show();
                break;
        }
    }

    /**
     * Order matters here. The theme is set before super.onCreate and setContentView so the views
     * use it. weekdayNames and pendingValues exist before createDefaultFolder and bindViews read
     * them, and folderId is settled before bindViews loads the folder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean isDarkTheme = MyApplication.prefs.getBoolean("isDarkTheme", false);

        if (isDarkTheme)
            setTheme(R.style.ThemeBaseDark);

        super.onCreate(savedInstanceState);

        // Status bar and navigation bar colors can only be set from Android 5.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(FolderInfoActivity.this, R.color.colorPrimaryDark));
        }

        setContentView(R.layout.folder_info_layout);
        weekdayNames = this.getApplicationContext().getResources().getStringArray(R.array.weekdays);
        pendingValues = new ContentValues();

        // With no extras, folderId stays 0 and a new folder is made below.
        if (getIntent() != null && getIntent().getExtras() != null)
            folderId = getIntent().getExtras().getInt("_id", 0);

        // No folder id given: a new folder is created with default settings
        if (folderId == 0)
            createDefaultFolder(getString(R.string.txt_DefaultFolderName));

        photosContainer = (ViewGroup) findViewById(R.id.selected_photos_container);
        setupToolbar();
        bindViews();
        // The tour runs when the intent action is "intro" or on the first visit. The first-visit
        // flag is committed before the tour starts, so the tour runs on its own only once.
        boolean isintroON = (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("intro"));

        if (isintroON || (!MyApplication.prefs.getBoolean("firsttime_introshown", false))) {

            MyApplication.prefs.edit().
                    putBoolean("firsttime_introshown", true).
                    commit();
            startIntroTour();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only request code 1234 from requestStoragePermission is handled here; any other code
        // goes to the superclass.
        switch (requestCode) {

            case 1234: {

                // An empty grantResults array, which comes back when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openPhotoPicker();
                } else {

                    // On denial the explanation is shown again with two buttons that only close
                    // it; the user must tap the card again to retry.
                    showConfirmDialog(getString(R.string.txt_storage_permisson),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }

                break;
            }
            default: {

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Scheduling runs only when the activity is finishing (back, delete or tour end), not when it
     * is merely hidden. If this folder is enabled and RWGWallpaperChangerService.isActiveNow
     * accepts it, the service changes the wallpaper at once for its id. All folders are then
     * rescheduled and the daily reset is set.
     */
    @Override
    public void onStop() {

        if (FolderInfoActivity.this.isFinishing()) {

            if (folder.getEnabled() == 1 && RWGWallpaperChangerService.isActiveNow(folder)) {

                Intent i = new Intent(getApplicationContext(), RWGWallpaperChangerService.class);
                i.setAction("action_immidiateWallpaperChange");
                i.putExtra("_id", folder.getFolderId());
                getApplicationContext().startService(i);
            }

            Intent intent = new Intent(getApplicationContext(), RWGWallpaperChangerService.class);

            intent.setAction("action_schedule_all_folders");

            // From Android 8.0 a service started while the app may be in the background has to be
            // started through startForegroundService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent);
            else
                startService(intent);

            RWGWallpaperChangerService.scheduleDailyReset(getApplicationContext());
        }

        super.onStop();
    }
}
