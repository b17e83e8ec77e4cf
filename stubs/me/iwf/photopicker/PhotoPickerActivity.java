// Stand-in for the PhotoPicker library, which no registry serves: lists the image files under
// the device's Pictures and DCIM folders (with any preselected files found elsewhere first) as
// rows of check boxes, preselected ones ticked; "Done" returns RESULT_OK with the ticked absolute
// paths, in the order shown, as the string array list extra "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};

    private final ArrayList<CheckBox> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> preselected = getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        if (preselected == null) preselected = new ArrayList<>();

        ArrayList<String> found = new ArrayList<>();
        // Only the Pictures and DCIM folders are walked, whereas the PhotoPicker library lists the
        // images that MediaStore knows of anywhere on the device.
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        ArrayList<String> paths = new ArrayList<>();
        for (String path : preselected) {
            if (!found.contains(path) && !paths.contains(path) && new File(path).isFile()) paths.add(path);
        }
        for (String path : found) {
            if (!paths.contains(path)) paths.add(path);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (String path : paths) {
            CheckBox row = new CheckBox(this);
            row.setText(new File(path).getName());
            row.setTag(path);
            row.setChecked(preselected.contains(path));
            list.addView(row);
            rows.add(row);
        }
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images found in Pictures or DCIM");
            list.addView(empty);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void finishWithSelection() {
        ArrayList<String> selected = new ArrayList<>();
        // Any number of rows may be ticked and all are returned, unlike the PhotoPicker library,
        // which limits the selection to nine photos by default.
        for (CheckBox row : rows) {
            if (row.isChecked()) selected.add((String) row.getTag());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Adds the image files under dir, depth first, in name order. */
    private static void collectImages(File dir, ArrayList<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collectImages(f, out);
            } else if (isImage(f.getName())) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }
}
