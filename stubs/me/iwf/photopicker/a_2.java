// Stand-in for the PhotoPicker library, which no registry serves: a_2.a() gives a builder that
// carries the preselected paths to PhotoPickerActivity. The three flags (b: show camera, a: show
// GIFs, c: preview enabled) are taken and ignored: the simple picker has no camera or preview and
// always lists GIFs.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class a_2 {

    public static final String EXTRA_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static a a() {
        return new a();
    }

    public static class a {

        private ArrayList<String> selected = new ArrayList<>();

        public a a(ArrayList<String> preselectedPaths) {
            selected = new ArrayList<>(preselectedPaths);
            return this;
        }

        public a b(boolean showCamera) {
            return this;
        }

        public a a(boolean showGif) {
            return this;
        }

        public a c(boolean previewEnabled) {
            return this;
        }

        /** Starts PhotoPickerActivity; its result comes back under requestCode. */
        public void a(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
