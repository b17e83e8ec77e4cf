// Stand-in for the PhotoPicker library, which no registry serves: PhotoPicker.builder() gives a
// builder that carries the preselected paths to PhotoPickerActivity. The three flags (show camera,
// show GIFs, preview enabled) are taken and ignored: the simple picker has no camera or preview
// and always lists GIFs.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private ArrayList<String> selected = new ArrayList<>();

        public PhotoPickerBuilder setSelected(ArrayList<String> preselectedPaths) {
            selected = new ArrayList<>(preselectedPaths);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        /** Starts PhotoPickerActivity; its result comes back under requestCode. */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
