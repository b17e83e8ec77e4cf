// Stand-in for the PhotoPicker library, which no registry serves: a_2.a() gives a builder that
// carries the preselected paths and three flags to PhotoPickerActivity. The flags (b: show
// camera, a: show GIFs, c: preview enabled) are passed on as extras; the simple picker has no
// camera or preview and always lists GIFs, so it does not act on them.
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
        private boolean showCamera;
        private boolean showGif;
        private boolean previewEnabled;

        public a a(ArrayList<String> preselectedPaths) {
            selected = new ArrayList<>(preselectedPaths);
            return this;
        }

        public a b(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public a a(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public a c(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        /** Starts PhotoPickerActivity; its result comes back under requestCode. */
        public void a(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selected);
            intent.putExtra("SHOW_CAMERA", showCamera);
            intent.putExtra("SHOW_GIF", showGif);
            intent.putExtra("PREVIEW_ENABLED", previewEnabled);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
